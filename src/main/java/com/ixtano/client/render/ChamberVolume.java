package com.ixtano.client.render;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.effects.ExhaustLook;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.topology.CylinderFault;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The combustion chamber's gas: a translucent, wobbling tube that fills the bore between the crown and the roof,
 * coloured by the phase of the cycle it is in.
 *
 * <p>Intake fills it with pale gas; compression heats it towards a dull orange; a fired power stroke adds a
 * bright core and small tongues of flame; exhaust clears it to grey, darker when the mixture runs
 * <em>rich</em>. Shut valves and cycles that are neither fired nor unlit draw nothing.</p>
 *
 * <p>The bright parts (the glow shell, the core and the tongues) are skipped in photosensitive mode;
 * the haze shell is kept.</p>
 *
 * <h2>Performance</h2>
 * <p>Two LOD tiers are precomputed ({@link ChamberLod} picks one per cylinder), one frame is kept per bore
 * direction, and the geometry is built into shared scratch arrays instead of new ones each frame.</p>
 */
public final class ChamberVolume
{
    /** Scale applied to the chamber radius. */
    private static final float INSET = 1f;

    /** 0 = round as possible... 1 = a square piston. */
    private static final float SQUARENESS = 0.85f;

    /**
     * Indexed by ChamberLod.Level ordinal, so the entries must follow the enum's declaration
     * order.
     */
    private static final Tier[] TIERS = {new Tier(ChamberLod.Level.DETAILED), new Tier(ChamberLod.Level.COARSE)};
    /**
     * Indexed by Direction ordinal, with one entry for each of the six facings.
     */
    private static final Frame[] FRAMES = new Frame[6];

    static {
        for (Direction d : Direction.values()) FRAMES[d.ordinal()] = new Frame(d);
    }

    /* Shared scratch; only the render thread uses these. */
    private static final int MAX_POINTS = (ChamberLod.Level.DETAILED.rings + 1) * ChamberLod.Level.DETAILED.sides;
    /**
     * All scratch sizes come from DETAILED, so that level must have at least as many sides, rings
     * and bands as any other.
     */
    private static final float[] SHELL = new float[MAX_POINTS * 3];
    private static final float[] SHADE = new float[MAX_POINTS];
    private static final float[] CORE = new float[(ChamberLod.Level.DETAILED.bands + 1) * ChamberLod.Level.DETAILED.sides * 3];
    private static final float[] RING_COLOUR = new float[(ChamberLod.Level.DETAILED.rings + 1) * 3];
    /**
     * Two axis points: the crown centre at index 0 and the roof centre at index 3.
     */
    private static final float[] MIDDLE = new float[6];
    private static final float[] BASE = new float[3], TIP = new float[3], ACROSS = new float[3], OUTWARD = new float[3];
    /**
     * Look.of hands back this one instance, so a Look is only valid until the next call and must
     * not be kept across cylinders.
     */
    private static final Look LOOK = new Look();

    private ChamberVolume() {}

    /** Append this cylinder's volume to the gas buffers; does nothing for a dark cylinder. */
    public static void render(CylinderBlockEntity be, float renderTime, PoseStack ms, MultiBufferSource buffer) {
        Matrix4f pose = ms.last().pose();
        ChamberLod.Level level = levelFor(be, pose);
        if (level == null) return;                          //dark: costs nothing
        CylinderBlockEntity.Chamber chamber = be.chamber(renderTime);
        if (chamber == null) return;
        Look look = Look.of(chamber);                       //null: nothing to draw in this phase
        if (look == null) return;

        // Only layers above a faint alpha are worth drawing; when neither is, the shell is never
        // built.
        boolean body = look.hazeAlpha > 0.01f;
        boolean lit = look.glowAlpha > 0.01f && !CEClientConfig.photosensitive();
        if (!body && !lit) return;

        Tier tier = TIERS[level.ordinal()];
        Frame frame = FRAMES[be.getBlockState().getValue(CylinderBlock.FACING).ordinal()];

        // Crown and roof are positions along the bore, measured from the block centre.
        float cx = (float) chamber.crown(), cy = (float) chamber.roof();
        float radius = (float) chamber.radius() * INSET;
        float time = renderTime * 0.3f;
        // Built once here and read by both the haze and the glow shells, so it must come before
        // either emitShell.
        buildShell(tier, frame, cx, cy, radius, time, look.phase, look.turbulence);

        if (body) emitShell(buffer.getBuffer(CERenderTypes.GAS_HAZE), pose, tier,
            look.hazeAlpha, look.hazeBottom, look.hazeTop);

        if (lit) {
            VertexConsumer glow = buffer.getBuffer(CERenderTypes.GAS_GLOW);
            emitShell(glow, pose, tier, look.glowAlpha, look.glowBottom, look.glowTop);
            // The core and the tongues share the glow buffer and are drawn after the glow shell.
            if (look.core > 0.02f) core(glow, pose, tier, frame, cx, cy, radius, time, look);
            if (look.tongues > 0.02f) tongues(glow, pose, tier, frame, cx, cy, radius, time, look);
        }
    }

    // --- LOD ---------------------------------------------------------------------------------------------------------------------------------

    /** The level this cylinder should show, or null for dark. Outside the client's own level it is always detailed. */
    private static ChamberLod.Level levelFor(CylinderBlockEntity be, Matrix4f pose) {
        // Cylinders outside the client's own level skip the distance test entirely.
        if (be.getLevel() != Minecraft.getInstance().level) return ChamberLod.Level.DETAILED;
        float x = pose.m30(), y = pose.m31(), z = pose.m32();   //camera-relative translation of the block, squared below as the distance
        return ChamberLod.at(x * x + y * y + z * z);
    }

    // --- shell --------------------------------------------------------------------------------------------------------------------------------

    /** Build the wobbly tube into {@link #SHELL} (positions) and {@link #SHADE} (noise), once per frame. */
    private static void buildShell(Tier tier, Frame frame, float cx, float cy, float radius, float time, float phase, float turbulence)
    {
        int segs = tier.sides;
        // The cap fan centres lie on the axis, with no wobble.
        frame.at(cx, 0, 0, MIDDLE, 0);
        frame.at(cy, 0, 0, MIDDLE, 3);
        for (int r = 0; r <= tier.rings; r++) {
            float h = tier.ringH[r];
            float x = Mth.lerp(h, cx, cy);
            float pinch = tier.waist[r];
            for (int s = 0; s < segs; s++) {
                float angle = tier.angle[s];
                float wobble = wobble(angle, h, time + phase);
                // Wobble is in -1..1 and the min caps it at 1, so the gas only ever shrinks. At
                // turbulence 2.2 and wobble -1 the factor is 0.985 - 0.066 = 0.919.
                float rad = radius * pinch * Math.min(1f, 0.985f + 0.03f * wobble * turbulence);
                // At SQUARENESS 0.85 a corner (45 degrees) is pushed out by 1 + 0.85 * 0.414 ≈
                // 1.35.
                rad *= tier.square[s];
                int i = r * segs + s;
                frame.at(x, tier.cos[s] * rad, tier.sin[s] * rad, SHELL, i * 3);
                // The shade noise lands in 0..1 and is independent of the shape wobble.
                SHADE[i] = 0.5f + 0.5f * wobble(angle * 2f + 1f, h * 1.7f, time * 1.4f + 3f);
            }
        }
    }

    /** One constant-alpha shell at a vertical gradient: bottom colour at crown to top at roof. */
    private static void emitShell(VertexConsumer out, Matrix4f pose, Tier tier, float alpha, Vector3f bottom, Vector3f top)
    {
        int segs = tier.sides, rings = tier.rings;
        for (int r = 0; r <= rings; r++) {
            float h = tier.ringH[r];
            // Colour depends only on height, so it is worked out once per ring rather than once
            // per vertex.
            RING_COLOUR[r * 3] = Mth.lerp(h, bottom.x, top.x);
            RING_COLOUR[r * 3 + 1] = Mth.lerp(h, bottom.y, top.y);
            RING_COLOUR[r * 3 + 2] = Mth.lerp(h, bottom.z, top.z);
        }
        for (int r = 0; r < rings; r++) {
            for (int s = 0; s < segs; s++) {
                // The (s + 1) % segs wrap joins the last side back to the first and closes the
                // tube.
                int a = r * segs + s, b = r * segs + (s + 1) % segs;
                int c = (r + 1) * segs + (s + 1) % segs, d = (r + 1) * segs + s;
                put(out, pose, a, r, alpha);
                put(out, pose, b, r, alpha);
                put(out, pose, c, r + 1, alpha);
                put(out, pose, d, r + 1, alpha);
            }
        }
        // Crown and roof caps, fanned from the centre point.
        for (int cap = 0; cap < 2; cap++) {
            // Cap 0 uses the crown ring (0), cap 1 the roof ring (rings).
            int r = cap == 0 ? 0 : rings, ring = r * segs;
            float mx = MIDDLE[cap * 3], my = MIDDLE[cap * 3 + 1], mz = MIDDLE[cap * 3 + 2];
            for (int s = 0; s < segs; s++) {
                int a = ring + s, b = ring + (s + 1) % segs;
                // Each fan triangle is sent as a quad with the centre repeated. The centre is 1.3
                // times denser; the largest alpha Look produces is 0.6, which gives 0.78 here.
                middle(out, pose, mx, my, mz, r, alpha * 1.3f);
                put(out, pose, a, r, alpha);
                put(out, pose, b, r, alpha);
                middle(out, pose, mx, my, mz, r, alpha * 1.3f);
            }
        }
    }

    // --- bright parts ----------------------------------------------------

    /** The nucleus: latitude bands of a lobed blob in the bore, growing and moving towards the crown as core rises. */
    private static void core(VertexConsumer out, Matrix4f pose, Tier tier, Frame frame, float cx, float cy, float radius, float time, Look look)
    {
        float span = cy - cx;
        // At core 0 the blob sits at the roof; at core 1 it sits 35% of the way from crown to
        // roof.
        float centre = Mth.lerp(0.35f + 0.65f * (1f - look.core), cx, cy);
        // The floor stops the blob from collapsing flat when the bore is very short.
        float height = Math.max(0.03f, span * (0.2f + 0.65f * look.core));
        float girth = radius * (0.35f + 0.6f * look.core);
        int segs = tier.sides, bands = tier.bands;
        // Each point is pushed out by its own noise, so the blob's outline keeps moving.
        for (int b = 0; b <= bands; b++) for (int s = 0; s < segs; s++) {
            float angle = tier.angle[s];
            float lobe = 1f + 0.22f * wobble(angle, tier.polar[b] * 0.7f, time * 1.6f + look.phase);
            // The clamp keeps the lobed blob inside the bore; it expects the crown to be no
            // further along the axis than the roof.
            float x = Mth.clamp(centre + tier.polarCos[b] * height * lobe, cx, cy);
            float rad = tier.polarSin[b] * girth * lobe;
            frame.at(x, tier.cos[s] * rad, tier.sin[s] * rad, CORE, (b * segs + s) * 3);
        }
        // The pole bands have zero radius, so their quads narrow to triangles.
        for (int b = 0; b < bands; b++) for (int s = 0; s < segs; s++) {
            coreVertex(out, pose, tier, b, s, look);
            coreVertex(out, pose, tier, b, (s + 1) % segs, look);
            coreVertex(out, pose, tier, b + 1, (s + 1) % segs, look);
            coreVertex(out, pose, tier, b + 1, s, look);
        }
    }

    private static void coreVertex(VertexConsumer out, Matrix4f pose, Tier tier, int band, int side, Look look)
    {
        int i = (band * tier.sides + side) * 3;
        float rim = tier.rim[band];             //0 pole .. 1 equator — the core's colour falls outward
        out.addVertex(pose, CORE[i], CORE[i + 1], CORE[i + 2])
            .setColor(
                Mth.lerp(rim, look.coreColor.x, look.glowBottom.x),
                Mth.lerp(rim, look.coreColor.y, look.glowBottom.y),
                Mth.lerp(rim, look.coreColor.z, look.glowBottom.z),
                look.coreAlpha * (1f - 0.6f * rim));
    }

    /** Flame tongues: a few flat wedges reaching from the roof towards the crown. */
    private static void tongues(VertexConsumer out, Matrix4f pose, Tier tier, Frame frame, float cx, float cy, float radius, float time, Look look)
    {
        float span = cy - cx;
        int tongues = tier.tongues;
        for (int t = 0; t < tongues; t++) {
            float fixed = (6.2831855f * (t + 0.37f * Mth.sin(t * 7.3f)) / tongues);  //deterministic jitter, the same every frame
            float agitation = 0.5f + 0.5f * Mth.sin(time * 6f + t * 2.1f);
            // With tongues 1 and agitation 1 the reach is 0.9 of the span.
            float reach = span * look.tongues * (0.35f + 0.55f * agitation);
            // A tongue never reaches past the crown.
            float tipX = Math.max(cx, cy - reach);
            float rootRad = radius * 0.45f, tipRad = radius * (0.2f + 0.25f * Mth.sin(time * 3f + t));
            float width = 0.035f + 0.03f * agitation;           //half-width of the root
            float cosA = Mth.cos(fixed), sinA = Mth.sin(fixed);
            // BASE is the root on the roof. ACROSS is moved sideways by the half-width, and
            // OUTWARD is moved outward by it.
            frame.at(cy, cosA * rootRad, sinA * rootRad, BASE, 0);
            frame.at(tipX, Mth.cos(fixed + 0.5f) * tipRad, Mth.sin(fixed + 0.5f) * tipRad, TIP, 0);
            frame.at(cy, cosA * rootRad - sinA * width, sinA * rootRad + cosA * width, ACROSS, 0);
            frame.at(cy, cosA * (rootRad + width), sinA * (rootRad + width), OUTWARD, 0);
            for (int i = 0; i < 3; i++) {
                // This turns ACROSS and OUTWARD into offsets from BASE. The two fins then cross at
                // a right angle, so the tongue shows from any side.
                ACROSS[i] -= BASE[i];
                OUTWARD[i] -= BASE[i];
            }
            fin(out, pose, BASE, ACROSS, TIP, look);
            fin(out, pose, BASE, OUTWARD, TIP, look);
        }
    }

    /** A flat wedge; root is white-hot, tip goes orange and out. */
    private static void fin(VertexConsumer out, Matrix4f pose, float[] root, float[] edge, float[] tip, Look look)
    {
        Vector3f hot = look.coreColor, cold = look.glowBottom;
        out.addVertex(pose, root[0] + edge[0], root[1] + edge[1], root[2] + edge[2]).setColor(hot.x, hot.y, hot.z, look.coreAlpha * 0.8f);
        out.addVertex(pose, root[0] - edge[0], root[1] - edge[1], root[2] - edge[2]).setColor(hot.x, hot.y, hot.z, look.coreAlpha * 0.8f);
        // The tip is repeated so the quad is drawn as a triangle that fades to nothing.
        out.addVertex(pose, tip[0], tip[1], tip[2]).setColor(cold.x, cold.y, cold.z, 0f);
        out.addVertex(pose, tip[0], tip[1], tip[2]).setColor(cold.x, cold.y, cold.z, 0f);
    }

    private static void put(VertexConsumer out, Matrix4f pose, int i, int ring, float alpha)
    {
        // The shade noise brightens the colour a little and thickens the alpha more.
        float shade = SHADE[i];
        // Brightness ranges from 0.78 to 1 and alpha from 60% to 100% of the given alpha.
        float light = 0.78f + 0.22f * shade;
        out.addVertex(pose, SHELL[i * 3], SHELL[i * 3 + 1], SHELL[i * 3 + 2])
            .setColor(RING_COLOUR[ring * 3] * light, RING_COLOUR[ring * 3 + 1] * light, RING_COLOUR[ring * 3 + 2] * light, alpha * (0.6f + 0.4f * shade));
    }

    private static void middle(VertexConsumer out, Matrix4f pose, float x, float y, float z, int ring, float alpha)
    {
        out.addVertex(pose, x, y, z).setColor(RING_COLOUR[ring * 3], RING_COLOUR[ring * 3 + 1], RING_COLOUR[ring * 3 + 2], alpha);
    }

    /** A smooth, time-moving value in -1..1, built from three sines. */
    private static float wobble(float angle, float h, float time)
    {
        // The weights add up to 1, which keeps the sum in -1..1.
        return 0.5f * Mth.sin(3f * angle + time * 2f + h * 5f)
             + 0.3f * Mth.sin(5f * angle - time * 3f + h * 9f + 1.7f)
             + 0.2f * Mth.sin(2f * angle + h * 13f + time * 4.1f);
    }

    // --- look ---------------------------------------------------------------------------------------------------------------------------

    /** Everything the chamber looks like right now, derived in one place so the mapping is readable. */
    private static final class Look
    {
        float hazeAlpha, glowAlpha, core, coreAlpha, tongues, turbulence, phase;
        final Vector3f hazeBottom = new Vector3f(), hazeTop = new Vector3f();
        final Vector3f glowBottom = new Vector3f(), glowTop = new Vector3f();
        final Vector3f coreColor = new Vector3f();

        static Look of(CylinderBlockEntity.Chamber chamber)
        {
            CylinderStatus status = chamber.status();
            double crank = chamber.cycle();
            CycleResult cycle = status.result();
            boolean fired = cycle == CycleResult.FIRED;
            int faults = status.faults();

            Look look = LOOK;
            look.reset();
            look.phase = chamber.pos() % 97;            //per-cylinder phase so neighbours don't wobble in step
            // The crank is read in four 180-degree strokes; anything at 540 or more counts as
            // exhaust.
            if (crank < 180) {                          // INTAKE: cold pale gas fills the bore
                if (CylinderFault.intakeShut(faults)) return null;    //intake shut — nothing comes in, nothing is drawn
                float fill = (float) crank / 180f;
                // The haze thickens from 0.10 to 0.24 over the stroke.
                look.hazeAlpha = 0.10f + 0.14f * fill;
                look.hazeBottom.set(0.60f, 0.78f, 1.00f);
                look.hazeTop.set(0.85f, 0.94f, 1.00f);
                look.turbulence = 1.6f;
            } else if (crank < 360) {                   // COMPRESSION: the gas heats up as it is squeezed
                float pressure = (float) (crank - 180) / 180f;
                look.hazeAlpha = 0.18f;
                look.hazeBottom.set(0.5f, 0.66f, 0.95f);
                look.hazeTop.set(0.7f, 0.82f, 1.00f);
                // The glow rises quadratically: 0.04 at the start, 0.115 halfway, 0.34 at the end.
                look.glowAlpha = 0.04f + 0.30f * pressure * pressure;
                look.glowBottom.set(Mth.lerp(pressure, 0.5f, 1.0f), Mth.lerp(pressure, 0.7f, 0.42f), Mth.lerp(pressure, 1f, 0.12f));
                look.glowTop.set(Mth.lerp(pressure, 0.7f, 1.0f), Mth.lerp(pressure, 0.82f, 0.62f), Mth.lerp(pressure, 1f, 0.25f));
                look.turbulence = 1.2f;
            } else if (crank < 540) {                   // POWER — or the cycle that came to nothing
                float burn = (float) (crank - 360) / 180f;
                if (fired) {
                    // Flare climbs from 0 to 1 over the first half of the stroke, and seen climbs
                    // over the second. At burn 0.75 the haze is 0.1 and the glow about 0.46.
                    float flare = Math.min(1f, burn / 0.5f), seen = Math.max(0f, (burn - 0.5f) / 0.5f);
                    look.hazeAlpha = 0.20f * (1f - seen);
                    look.hazeBottom.set(0.45f, 0.14f, 0.05f);
                    look.hazeTop.set(0.60f, 0.25f, 0.10f);
                    look.glowAlpha = 0.55f * (1f - seen * seen) + 0.05f;
                    look.glowBottom.set(1f, Mth.lerp(burn, 0.45f, 0.18f), Mth.lerp(burn, 0.1f, 0.03f));
                    look.glowTop.set(1f, Mth.lerp(burn, 0.85f, 0.4f), Mth.lerp(burn, 0.45f, 0.1f));
                    look.core = flare;
                    // The core fades from 0.85 to about 0.13 by the end of the stroke.
                    look.coreAlpha = 0.85f * (1f - burn * 0.85f);
                    look.coreColor.set(1f, Mth.lerp(burn, 0.97f, 0.7f), Mth.lerp(burn, 0.8f, 0.3f));
                    // The tongues are gone once burn passes about 0.45.
                    look.tongues = Math.max(0f, 1f - burn * 2.2f);
                    look.turbulence = 2.2f;
                } else if (ExhaustLook.unlit(cycle)) {  // the gas it would have burned, unburnt
                    look.hazeAlpha = 0.24f;             // neutral grey haze
                    look.hazeBottom.set(0.42f, 0.42f, 0.42f);
                    look.hazeTop.set(0.60f, 0.60f, 0.60f);
                } else return null;
            } else {                                    // EXHAUST: the haze clears as the stroke goes on
                if (CylinderFault.exhaustShut(faults)) return null; //exhaust shut: nothing is drawn
                // This applies when neither intake nor exhaust is shut.
                if (!fired && !ExhaustLook.unlit(cycle)) return null;   //only fired or unlit cycles show exhaust
                float out = (float) (crank - 540) / 180f;
                // Rich exhaust is darkest, fired exhaust mid grey, unlit exhaust light grey.
                float tone = status.rich() ? 0.1f : fired ? 0.3f : 0.55f;
                look.hazeAlpha = 0.32f * (1f - 0.5f * out);
                look.hazeBottom.set(tone, tone, tone);
                look.hazeTop.set(tone + 0.1f, tone + 0.1f, tone + 0.1f);
                look.turbulence = 1.8f;
                if (fired) {
                    // The exhaust glow reaches zero at the end of the stroke.
                    look.glowAlpha = 0.20f * (1f - out);
                    look.glowBottom.set(0.9f, 0.3f, 0.06f);
                    look.glowTop.set(0.5f, 0.12f, 0.03f);
                }
            }
            return look;
        }

        /**
         * Needed because LOOK is shared; any field a phase leaves unset would otherwise carry the
         * previous cylinder's value.
         */
        private void reset()
        {
            hazeAlpha = glowAlpha = core = coreAlpha = tongues = 0f;
            // Unlit power sets no turbulence, so it wobbles at this default.
            turbulence = 1f;
            phase = 0f;
            hazeBottom.set(0f, 0f, 0f);
            hazeTop.set(0f, 0f, 0f);
            glowBottom.set(0f, 0f, 0f);
            glowTop.set(0f, 0f, 0f);
            coreColor.set(1f, 1f, 1f);
        }
    }

    // --- geometry caches --------------------------------------
    /** One LOD tier: counts plus whatever depends only on counts, precomputed once. */
    private static final class Tier
    {
        final int sides, rings, bands, tongues;
        final float[] angle, cos, sin, square;           //radial: around the bore
        final float[] ringH, waist;                     //vertical: along the bore
        final float[] polar, polarCos, polarSin, rim;   //spherical: the core's blob

        Tier(ChamberLod.Level level) {
            sides = level.sides;
            rings = level.rings;
            bands = level.bands;
            tongues = level.tongues;
            angle = new float[sides];
            cos = new float[sides];
            sin = new float[sides];
            square = new float[sides];
            for (int s = 0; s < sides; s++) {
                angle[s] = 6.2831855f * s / sides;
                cos[s] = Mth.cos(angle[s]);
                sin[s] = Mth.sin(angle[s]);
                // Blend towards the square's radius: 1 at the sides, sqrt(2) at the corners.
                square[s] = Mth.lerp(SQUARENESS, 1f, 1f / Math.max(Math.abs(cos[s]), Math.abs(sin[s])));
            }
            ringH = new float[rings + 1];
            waist = new float[rings + 1];
            for (int r = 0; r <= rings; r++) {
                // Division by rings: every level needs at least one ring, and likewise at least
                // one band and one side.
                ringH[r] = (float) r / rings;
                // The waist is 0.98 at crown and roof and 1.0 halfway, a slight bulge in the
                // middle.
                waist[r] = 0.98f + 0.02f * Mth.sin(ringH[r] * 3.1415927f);
            }
            polar = new float[bands + 1];
            polarCos = new float[bands + 1];
            polarSin = new float[bands + 1];
            rim = new float[bands + 1];
            for (int b = 0; b <= bands; b++) {
                polar[b] = 3.1415927f * b / bands;
                polarCos[b] = Mth.cos(polar[b]);
                polarSin[b] = Mth.sin(polar[b]);
                rim[b] = (float) Math.pow(polarSin[b], 1.5);    //rises outward to the equator
            }
        }
    }

    /** An orthonormal basis around one bore direction — what lets one code path serve every facing. */
    private static final class Frame
    {
        private final float ax, ay, az;   //along the bore (crown to roof)
        private final float e1x, e1y, e1z, e2x, e2y, e2z;

        Frame(Direction facing) {
            Vector3f axis = new Vector3f(facing.step());
            // The seed is x for a vertical bore and y otherwise.
            Vector3f seed = Math.abs(axis.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
            Vector3f e1 = new Vector3f(axis).cross(seed).normalize();   //seed is never parallel to the axis, so no NaN
            // Both vectors are unit length and perpendicular, so e2 is unit length too.
            Vector3f e2 = new Vector3f(axis).cross(e1);
            ax = axis.x;
            ay = axis.y;
            az = axis.z;
            e1x = e1.x;
            e1y = e1.y;
            e1z = e1.z;
            e2x = e2.x;
            e2y = e2.y;
            e2z = e2.z;
        }

        /** A point along/across the bore from centre: u along, (x, y) across. A couple of muls. */
        void at(float u, float x, float y, float[] out, int i)
        {
            // The 0.5 offset moves the origin to the block centre.
            out[i] = 0.5f + u * ax + x * e1x + y * e2x;
            out[i + 1] = 0.5f + u * ay + x * e1y + y * e2y;
            out[i + 2] = 0.5f + u * az + x * e1z + y * e2z;
        }
    }
}
