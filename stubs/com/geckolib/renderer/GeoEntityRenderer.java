// Stand-in for GeckoLib: renders a GeckoLib entity: asks its model for the model, texture and animation
// ids, reads the bones from the .geo.json resource, lets the renderer hide or move them, and describes
// the result.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animation.AnimationController;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public abstract class GeoEntityRenderer<T extends Entity & GeoEntity, R extends LivingEntityRenderState>
        extends EntityRenderer<T, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer> layers = new ArrayList<>();

    protected GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(Function<? super GeoEntityRenderer<T, R>, ? extends GeoRenderLayer> layer) {
        layers.add(layer.apply(this));
        return this;
    }

    public abstract R createRenderState(T animatable, @Nullable Void relatedObject);

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        // Copies only position and yaw and does not call super, unlike vanilla, whose
        // extractRenderState also fills fields such as the name tag, so a name tag line appears
        // only if createRenderState sets one.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.yRot = entity.getYRot();
    }

    public @Nullable RenderType getRenderType(R state, Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public void scaleModelForRender(RenderPassInfo<R> pass, float widthScale, float heightScale) {
        pass.widthScale = widthScale;
        pass.heightScale = heightScale;
    }

    public void adjustModelBonesForRender(RenderPassInfo<R> pass, BoneSnapshots snapshots) {
    }

    @Override
    public List<String> describe(T entity) {
        // Draws nothing: it builds lines of text, always at partial tick 1 and scale 1, and it
        // empties the cache's triggered list on each call.
        R state = createRenderState(entity, null);
        extractRenderState(entity, state, 1.0F);
        Identifier modelId = model.getModelResource(state);
        Identifier texture = model.getTextureResource(state);
        Identifier animations = model.getAnimationResource(entity);
        RenderPassInfo<R> pass = new RenderPassInfo<>(state);
        scaleModelForRender(pass, 1.0F, 1.0F);
        BoneSnapshots bones = new BoneSnapshots();
        URL geo = Minecraft.asset(modelId, "geckolib/models/", ".geo.json");
        if (geo != null) readBones(geo, bones);
        adjustModelBonesForRender(pass, bones);

        List<String> out = new ArrayList<>();
        out.add(entity.getClass().getSimpleName() + " #" + entity.getId()
                + String.format(" at %.1f, %.1f, %.1f facing %.0f", state.x, state.y, state.z, state.yRot));
        if (state.nameTag != null) out.add("  name tag \"" + state.nameTag.getString() + "\"");
        out.add("  model " + modelId + (geo == null ? " (missing)" : ""));
        out.add("  texture " + texture + (Minecraft.asset(texture, "", "") == null ? " (missing)" : "")
                + ", render type " + getRenderType(state, texture));
        out.add("  animations " + animations
                + (Minecraft.asset(animations, "geckolib/animations/", ".animation.json") == null ? " (missing)" : ""));
        AnimatableInstanceCache cache = entity.getAnimatableInstanceCache();
        for (AnimationController<?> c : cache.getManager().controllers.values()) {
            out.add("    " + describe(c, entity));
        }
        if (!cache.triggered.isEmpty()) out.add("    triggered since last print: " + String.join(", ", cache.triggered));
        cache.triggered.clear();
        out.add(String.format("  scale %.2f x %.2f, shadow %.1f, light block %d sky %d", pass.widthScale,
                pass.heightScale, shadowRadius, getBlockLightLevel(entity, entity.blockPosition()),
                getSkyLightLevel(entity, entity.blockPosition())));
        List<String> shown = new ArrayList<>(), hidden = new ArrayList<>(), moved = new ArrayList<>();
        for (BoneSnapshots.BoneSnapshot b : bones.bones.values()) {
            (isHidden(b, bones) ? hidden : shown).add(b.name);
            if (b.getTranslateY() != 0) moved.add(b.name + " y " + b.getTranslateY());
        }
        if (geo != null) {
            out.add("  bones shown: " + String.join(", ", shown));
            out.add("  bones hidden: " + (hidden.isEmpty() ? "none" : String.join(", ", hidden)));
            if (!moved.isEmpty()) out.add("  bones moved: " + String.join(", ", moved));
        }
        for (GeoRenderLayer layer : layers) out.add("  " + layer.describe(texture));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <A extends GeoEntity> String describe(AnimationController<A> c, GeoEntity entity) {
        return c.describe((A) entity, ((Entity) entity).tickCount);
    }

    private static boolean isHidden(BoneSnapshots.BoneSnapshot b, BoneSnapshots bones) {
        if (b.skipRender) return true;
        for (var p = bones.bones.get(b.parent); p != null; p = bones.bones.get(p.parent)) {
            if (p.skipChildrenRender) return true;
        }
        return false;
    }

    /**
     * Reads only bone names and parents from the first geometry, skipping the cubes, pivots and
     * rotations that GeckoLib loads.
     */
    private static void readBones(URL geo, BoneSnapshots into) {
        try (Reader in = new InputStreamReader(geo.openStream(), StandardCharsets.UTF_8)) {
            JsonObject geometry = JsonParser.parseReader(in).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            for (JsonElement e : geometry.getAsJsonArray("bones")) {
                JsonObject bone = e.getAsJsonObject();
                String parent = bone.has("parent") ? bone.get("parent").getAsString() : null;
                String name = bone.get("name").getAsString();
                into.bones.put(name, new BoneSnapshots.BoneSnapshot(name, parent));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad model " + geo + ": " + e, e);
        }
    }
}
