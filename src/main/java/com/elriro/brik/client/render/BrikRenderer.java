package com.elriro.brik.client.render;

import com.elriro.brik.Brik;
import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import org.jspecify.annotations.Nullable;

/**
 * GeckoLib renderer for Brik. The wisp uses its own model; every other form shares one body
 * model and hides the pieces that form doesn't wear. Lighting is sampled from open air next to
 * him, so he isn't drawn black when he is inside a solid block.
 */
public class BrikRenderer extends GeoEntityRenderer<BrikEntity, BrikRenderer.State> {

	/** Every optional body piece of the shared model. */
	private static final Set<String> PIECES = Set.of(
			"right_leg", "left_leg", "right_boot", "left_boot",
			"mist", "belt", "tabard",
			"chest_plate", "fur_mantle", "hair", "beard", "braids",
			"spirit_flame", "topknot", "eye_flames", "circlet",
			"right_bracer", "left_bracer", "right_pauldron", "left_pauldron",
			"horn_pauldron", "axe", "greataxe");

	/** Per form, which pieces are worn; the rest are hidden. */
	private static final Map<BrikForm, Set<String>> SHOWN = new EnumMap<>(BrikForm.class);

	static {
		SHOWN.put(BrikForm.WISP, Set.of());
		SHOWN.put(BrikForm.SPARK, Set.of("mist", "spirit_flame", "right_bracer", "left_bracer"));
		SHOWN.put(BrikForm.WRAITH_WARRIOR, Set.of("right_leg", "left_leg",
				"right_boot", "left_boot", "belt", "tabard", "chest_plate", "beard",
				"spirit_flame", "right_bracer", "left_bracer", "right_pauldron", "left_pauldron", "axe"));
		// ascendant: like the wraith warrior, plus eye flames
		SHOWN.put(BrikForm.ASCENDANT, Set.of("right_leg", "left_leg",
				"right_boot", "left_boot", "belt", "tabard", "chest_plate", "beard",
				"spirit_flame", "eye_flames", "right_bracer", "left_bracer", "right_pauldron", "left_pauldron", "axe"));
		// barbarian: fur mantle, hair, braids and topknot, horn pauldron and greataxe
		SHOWN.put(BrikForm.BARBARIAN, Set.of("right_leg", "left_leg",
				"right_boot", "left_boot", "belt", "tabard", "fur_mantle", "hair", "beard",
				"braids", "topknot", "right_bracer", "left_bracer", "horn_pauldron", "greataxe"));
		// legend: the barbarian's pieces plus the circlet
		SHOWN.put(BrikForm.LEGEND, Set.of("right_leg", "left_leg",
				"right_boot", "left_boot", "belt", "tabard", "fur_mantle", "hair", "beard",
				"braids", "topknot", "circlet", "right_bracer", "left_bracer", "horn_pauldron", "greataxe"));
	}

	private static final float CHAMPION_SCALE = 1.15F;
	private static final float SPARK_SCALE = 0.9F;
	/** Vertical offset added to the spark's root bone. */
	private static final float SPARK_DROP = -8F;

	public BrikRenderer(EntityRendererProvider.Context context) {
		super(context, new Model());
		// No ground shadow is drawn for any form.
		this.shadowRadius = 0F;
		this.withRenderLayer(AutoGlowingGeoLayer::new);
	}

	/**
	 * Last light sampled in open air, per entity id; replayed when he and all his neighbours
	 * are inside solid blocks.
	 */
	private final Map<Integer, int[]> lastOpenLight = new HashMap<>();

	@Override
	protected int getBlockLightLevel(BrikEntity entity, BlockPos blockPos) {
		// Only champion forms use the sampled block light. Every other form is drawn at full block
		// light 15, while sky light is sampled for all forms.
		return entity.displayForm().champion() ? light(entity, blockPos)[0] : 15;
	}

	@Override
	protected int getSkyLightLevel(BrikEntity entity, BlockPos blockPos) {
		return light(entity, blockPos)[1];
	}

	/** Block and sky light at his position, or at the brightest open neighbour if he is inside a solid block. */
	private int[] light(BrikEntity entity, BlockPos pos) {
		Level level = entity.level();
		// An open position is used as-is and remembered for this entity id. Only this branch
		// updates lastOpenLight; a neighbour's light is never stored.
		if (!level.getBlockState(pos).canOcclude()) {
			int[] own = {level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos)};
			lastOpenLight.put(entity.getId(), own);
			return own;
		}
		int[] best = null;
		// Checks the six faces plus two above. When he is two blocks tall, the two-above spot
		// covers the block over his head.
		for (BlockPos near : new BlockPos[]{pos.above(), pos.below(), pos.north(), pos.south(),
				pos.east(), pos.west(), pos.above(2)}) {
			if (level.getBlockState(near).canOcclude()) {
				continue;
			}
			int block = level.getBrightness(LightLayer.BLOCK, near);
			int sky = level.getBrightness(LightLayer.SKY, near);
			// Picks the highest block plus sky sum. The comparison is strict, so ties keep the
			// earlier neighbour: above at (4, 10) beats north at (10, 4).
			if (best == null || block + sky > best[0] + best[1]) {
				best = new int[]{block, sky};
			}
		}
		if (best != null) {
			return best;
		}
		// No open neighbour and nothing remembered gives block 0 and full sky 15.
		return lastOpenLight.getOrDefault(entity.getId(), new int[]{0, 15});
	}

	@Override
	public State createRenderState(BrikEntity entity, @Nullable Void relatedObject) {
		return new State();
	}

	@Override
	public void extractRenderState(BrikEntity entity, State state, float partialTick) {
		// The form is set before the superclass extraction runs, so the state already carries it
		// by then.
		state.form = entity.displayForm();
		super.extractRenderState(entity, state, partialTick);
		// His current line floats over his head as the name tag while it lasts.
		String line = BrikClientState.speech(entity.getId(), entity.level().getGameTime());
		if (line != null) {
			state.nameTag = Component.literal(line);
		}
	}

	/** Translucent render type for every form. */
	@Override
	public @Nullable RenderType getRenderType(State state, Identifier texture) {
		return RenderTypes.entityTranslucent(texture);
	}

	/** Champions are drawn larger, the spark smaller. */
	@Override
	public void scaleModelForRender(RenderPassInfo<State> pass, float widthScale, float heightScale) {
		BrikForm form = pass.renderState().form;
		// The factor multiplies both axes. A champion at widthScale 1 renders at 1.15 and the
		// spark at 0.9. Every other non-champion form stays at 1.
		float size = form.champion() ? CHAMPION_SCALE : form == BrikForm.SPARK ? SPARK_SCALE : 1.0F;
		super.scaleModelForRender(pass, widthScale * size, heightScale * size);
	}

	/** Hides the pieces the current form doesn't wear and shifts the spark's root bone. */
	@Override
	public void adjustModelBonesForRender(RenderPassInfo<State> pass, BoneSnapshots snapshots) {
		BrikForm form = pass.renderState().form;
		if (form == BrikForm.WISP) {
			return; // the wisp has its own model without body pieces
		}
		// Every non-wisp form needs a SHOWN entry; a missing one makes shown null and the loop
		// below throws.
		Set<String> shown = SHOWN.get(form);
		for (String piece : PIECES) {
			if (!shown.contains(piece)) {
				// Hiding a piece also hides its children. Names with no bone in the loaded model
				// are skipped by ifPresent.
				snapshots.get(piece).ifPresent(bone -> bone.skipRender(true).skipChildrenRender(true));
			}
		}
		if (form == BrikForm.SPARK) {
			// SPARK_DROP is added to the root's current Y translation, so the whole spark model
			// shifts by -8.
			snapshots.get("root").ifPresent(root -> root.setTranslateY(root.getTranslateY() + SPARK_DROP));
		}
	}

	/** Wisp model for the wisp, the body model for every other form; the texture follows the form. */
	private static final class Model extends GeoModel<BrikEntity> {
		private static final Identifier WISP_MODEL = Brik.id("wisp");
		private static final Identifier BODY_MODEL = Brik.id("brik");
		private static final Identifier ANIMATIONS = Brik.id("brik");
		private static final Map<BrikForm, Identifier> TEXTURES = new EnumMap<>(BrikForm.class);

		static {
			TEXTURES.put(BrikForm.WISP, Brik.id("textures/entity/wisp.png"));
			TEXTURES.put(BrikForm.SPARK, Brik.id("textures/entity/spark.png"));
			TEXTURES.put(BrikForm.WRAITH_WARRIOR, Brik.id("textures/entity/wraith.png"));
			TEXTURES.put(BrikForm.ASCENDANT, Brik.id("textures/entity/ascendant.png"));
			TEXTURES.put(BrikForm.BARBARIAN, Brik.id("textures/entity/barbarian.png"));
			TEXTURES.put(BrikForm.LEGEND, Brik.id("textures/entity/legend.png"));
		}

		private static BrikForm form(GeoRenderState renderState) {
			// Any render state that isn't a State falls back to the wisp model and texture.
			return renderState instanceof State state ? state.form : BrikForm.WISP;
		}

		@Override
		public Identifier getModelResource(GeoRenderState renderState) {
			return form(renderState) == BrikForm.WISP ? WISP_MODEL : BODY_MODEL;
		}

		@Override
		public Identifier getTextureResource(GeoRenderState renderState) {
			// TEXTURES must have an entry for every form, or this returns null.
			return TEXTURES.get(form(renderState));
		}

		@Override
		public Identifier getAnimationResource(BrikEntity animatable) {
			return ANIMATIONS;
		}
	}

	/** Render state carrying the form shown. */
	public static class State extends LivingEntityRenderState {
		/**
		 * Starts as the wisp until extractRenderState copies the entity's display form.
		 */
		BrikForm form = BrikForm.WISP;
	}
}
