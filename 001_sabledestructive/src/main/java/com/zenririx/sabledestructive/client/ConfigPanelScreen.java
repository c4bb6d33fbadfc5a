/*
 * Builds a client-side panel that edits a ConfigSnapshot in place, using a scrollable list of
 * toggle rows and slider rows, and sends it to the server as an ApplyConfigPayload when Apply is
 * clicked. Each row reads and writes one snapshot field through a getter and setter lambda, so the
 * snapshot is the single shared state behind every row. Reset copies ImpactConfig.Defaults into
 * that snapshot and rebuilds the rows. render and mouseClicked each work out the panel, list and
 * button rectangles on their own, so the two must stay in step. A left click on a slider row sets
 * dragging, mouseDragged then feeds it the pointer position, and any release clears it.
 */
package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.config.ConfigSnapshot;
import com.zenririx.sabledestructive.impact.ImpactConfig;
import com.zenririx.sabledestructive.network.ApplyConfigPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ConfigPanelScreen extends Screen {
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 230;
    /**
     * Shared with the caller and changed in place by every row setter and by Reset.
     */
    private final ConfigSnapshot snap;
    /**
     * List order is display order. The list holds 14 toggles followed by 16 sliders.
     */
    private final List<Row> rows = new ArrayList<>();
    private float openAnim;
    /**
     * Phase of the header shimmer. It only grows, which is harmless because it is only passed to
     * sin.
     */
    private float pulse;
    /**
     * Index of the first visible row. render clamps it to the valid range.
     */
    private int scroll;
    /**
     * Slider that takes drag events from the click that grabbed it until the next mouse release.
     */
    private SliderRow dragging;

    public ConfigPanelScreen(ConfigSnapshot snapshot) {
        super(Component.translatable("sabledestructive.panel.title"));
        this.snap = snapshot;
        // Rows must exist before the first tick or render, which iterate the list without checking
        // it.
        buildRows();
    }

    private void buildRows() {
        // Clearing lets Reset call this again without doubling the list. New toggle rows also seed
        // their knobs from the current values.
        rows.clear();
        rows.add(new ToggleRow("sabledestructive.panel.row.enabled", () -> snap.enabled, v -> snap.enabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.effects", () -> snap.effects, v -> snap.effects = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.fancy_vanish", () -> snap.fancyVanishEffect, v -> snap.fancyVanishEffect = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.allow_detach", () -> snap.allowDetach, v -> snap.allowDetach = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.handle_explosions", () -> snap.handleExplosions, v -> snap.handleExplosions = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.shockwave", () -> snap.shockwaveEnabled, v -> snap.shockwaveEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.falling_dust", () -> snap.fallingDustEnabled, v -> snap.fallingDustEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.sublevel_only", () -> snap.affectOnlySubLevelBlocks, v -> snap.affectOnlySubLevelBlocks = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.hardness_gate", () -> snap.hardnessGateEnabled, v -> snap.hardnessGateEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.self_damage", () -> snap.selfDamageEnabled, v -> snap.selfDamageEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.penetration", () -> snap.penetrationEnabled, v -> snap.penetrationEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.cluster_detach", () -> snap.clusterDetach, v -> snap.clusterDetach = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.epic_fx", () -> snap.epicImpactFxEnabled, v -> snap.epicImpactFxEnabled = v));
        rows.add(new ToggleRow("sabledestructive.panel.row.camera_shake", () -> snap.cameraShakeEnabled, v -> snap.cameraShakeEnabled = v));

        // Slider arguments are min, max, getter, setter and format. The stored value is raw, and
        // the format only shapes the label.
        rows.add(new SliderRow("sabledestructive.panel.row.deadzone", 0.5, 20.0, () -> snap.impactDeadzoneSpeed, v -> snap.impactDeadzoneSpeed = v, "%.1f"));
        rows.add(new SliderRow("sabledestructive.panel.row.min_break", 1.0, 30.0, () -> snap.minBreakSpeed, v -> snap.minBreakSpeed = v, "%.1f"));
        // A display scale of 100 shows a 0..1 fraction as a percent, so 0.35 is labelled "35%".
        // The "%%" prints a literal percent sign.
        rows.add(new SliderRow("sabledestructive.panel.row.detach_chance", 0.0, 1.0, () -> snap.chanceDetach, v -> snap.chanceDetach = v, "%.0f%%", 100.0));
        rows.add(new SliderRow("sabledestructive.panel.row.collision_strength", 0.4, 3.0, () -> snap.collisionStrengthMultiplier, v -> snap.collisionStrengthMultiplier = v, "%.2f"));
        rows.add(new SliderRow("sabledestructive.panel.row.attacker_toughness", 0.05, 1.0, () -> snap.attackerToughnessRatio, v -> snap.attackerToughnessRatio = v, "%.0f%%", 100.0));
        rows.add(new SliderRow("sabledestructive.panel.row.mass_leverage", 1.0, 64.0, () -> snap.massLeverageLimit, v -> snap.massLeverageLimit = v, "%.0fx"));
        // Integer fields round the continuous slider value. On this 0..2 range, a drag to t = 0.6
        // gives 1.2, which stores 1.
        rows.add(new SliderRow("sabledestructive.panel.row.penetration_depth", 0.0, 2.0, () -> snap.penetrationMaxBlocks, v -> snap.penetrationMaxBlocks = (int) Math.round(v), "%.0f"));
        rows.add(new SliderRow("sabledestructive.panel.row.breaks_per_tick", 8.0, 256.0, () -> snap.maxBreaksPerTick, v -> snap.maxBreaksPerTick = (int) Math.round(v), "%.0f"));
        rows.add(new SliderRow("sabledestructive.panel.row.detaches_per_sec", 1.0, 60.0, () -> snap.maxDetachesPerSecond, v -> snap.maxDetachesPerSecond = (int) Math.round(v), "%.0f"));
        rows.add(new SliderRow("sabledestructive.panel.row.cluster_max", 1.0, 80, () -> snap.clusterMaxBlocks, v -> snap.clusterMaxBlocks = (int) Math.round(v), "%.0f"));
        rows.add(new SliderRow("sabledestructive.panel.row.shockwave_min", 4.0, 40.0, () -> snap.shockwaveMinImpactSpeed, v -> snap.shockwaveMinImpactSpeed = v, "%.1f"));
        rows.add(new SliderRow("sabledestructive.panel.row.shockwave_radius", 3.0, 48.0, () -> snap.shockwaveMaxRadius, v -> snap.shockwaveMaxRadius = v, "%.1f"));
        rows.add(new SliderRow("sabledestructive.panel.row.shockwave_depth", 0.05, 0.8, () -> snap.shockwaveCraterDepthFactor, v -> snap.shockwaveCraterDepthFactor = v, "%.2f"));
        rows.add(new SliderRow("sabledestructive.panel.row.shockwave_knockback", 0.2, 3.0, () -> snap.shockwaveKnockbackScale, v -> snap.shockwaveKnockbackScale = v, "%.2f"));
        rows.add(new SliderRow("sabledestructive.panel.row.camera_shake_strength", 0.0, 2.0, () -> snap.cameraShakeStrength, v -> snap.cameraShakeStrength = v, "%.2f"));
        rows.add(new SliderRow("sabledestructive.panel.row.impact_fx_scale", 0.25, 2.0, () -> snap.impactFxScale, v -> snap.impactFxScale = v, "%.2fx"));
    }

    @Override
    protected void init() {
        // Restarting the animation at 0 makes the panel slide in every time init runs.
        openAnim = 0f;
        playUi(1.05f, 0.55f);
    }

    @Override
    public void tick() {
        // Grows by 0.14 per tick and is capped at 1, so it reaches full after 8 ticks.
        openAnim = Math.min(1f, openAnim + 0.14f);
        pulse += 0.08f;
        for (Row row : rows) {
            row.tick();
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // transparent: no vanilla blur/quad wipe
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // easeOutBack overshoots past 1 partway through, so the panel starts 16 px low, rises
        // slightly above its rest position, then settles. At openAnim 0.5, ease is about 1.088,
        // which gives an offset of -1 px.
        float ease = easeOutBack(Mth.clamp(openAnim, 0f, 1f));
        int cx = width / 2;
        int cy = height / 2;
        int left = cx - PANEL_W / 2;
        int top = cy - PANEL_H / 2 + (int) ((1f - ease) * 16f);

        // Translucent full-screen dim, drawn here because renderBackground draws nothing.
        g.fill(0, 0, width, height, 0x55000000);

        int border = 0xFF6A5230;
        int glow = 0xFF3A2E1A;
        // Layered fills draw a 4 px glow, a 3 px border, the body, a 22 px header bar with a gold
        // rule on its last line, and two corner studs.
        g.fill(left - 4, top - 4, left + PANEL_W + 4, top + PANEL_H + 4, glow);
        g.fill(left - 3, top - 3, left + PANEL_W + 3, top + PANEL_H + 3, border);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, 0xFF2E281C);
        g.fill(left, top, left + PANEL_W, top + 22, 0xFF4E3C24);
        g.fill(left, top + 21, left + PANEL_W, top + 22, 0xFFE8C060);
        g.fill(left + 3, top + 3, left + 6, top + 6, 0xFFFFD070);
        g.fill(left + PANEL_W - 6, top + 3, left + PANEL_W - 3, top + 6, 0xFFFFD070);

        // Swings between 0.84 and 1.0 and scales all three header color channels. At 1.0 the color
        // is (255, 220, 120).
        float shimmer = 0.92f + 0.08f * Mth.sin(pulse);
        g.drawCenteredString(font, I18n.get("sabledestructive.panel.header"), cx, top + 7, packRgb((int) (255 * shimmer), (int) (220 * shimmer), (int) (120 * shimmer)));

        int listTop = top + 28;
        int listBot = top + PANEL_H - 28;
        int rowH = 16;
        // (230 - 56) / 16 = 10 visible rows. With 30 rows, scroll can range from 0 to 20.
        int visible = Math.max(1, (listBot - listTop) / rowH);
        // mouseScrolled does not bound scroll, so this clamp keeps the row index in range before
        // any list access.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visible));

        // Clips rows to the list area so partial content cannot spill onto the header or buttons.
        g.enableScissor(left + 6, listTop, left + PANEL_W - 6, listBot);
        for (int i = 0; i < visible; i++) {
            int idx = i + scroll;
            if (idx >= rows.size()) {
                break;
            }
            // Every row gets the same box: 280 px wide and 14 px tall, inset 10 px from the panel
            // edge.
            rows.get(idx).render(g, left + 10, listTop + i * rowH, PANEL_W - 20, rowH - 2, mouseX, mouseY);
        }
        g.disableScissor();

        // These button rectangles must match the hit tests in mouseClicked.
        int by = top + PANEL_H - 22;
        drawButton(g, left + 14, by, 78, 16, I18n.get("sabledestructive.panel.apply"), mouseX, mouseY);
        drawButton(g, left + 100, by, 90, 16, I18n.get("sabledestructive.panel.reset"), mouseX, mouseY);
        drawButton(g, left + 200, by, 70, 16, I18n.get("sabledestructive.panel.close"), mouseX, mouseY);

        g.drawString(font, I18n.get("sabledestructive.panel.hint"), left + 12, top + PANEL_H - 36, 0xFFC8B070);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, int mx, int my) {
        // Half-open bounds, the same test as hit, so hover and click agree on the edge pixels.
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
        int base = hover ? 0xFF9A7038 : 0xFF5E4524;
        g.fill(x, y, x + w, y + h, base);
        g.fill(x, y, x + w, y + 1, 0xFFFFD070);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF3A2810);
        // (h - 8) / 2 centers the 8 px text height, which is 4 px for a 16 px button.
        g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2, hover ? 0xFFFFF2C8 : 0xFFFFE0A0);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button interacts with the panel. Other buttons go to the default Screen
        // handling.
        if (button != 0) {
            return super.mouseClicked(mx, my, button);
        }
        int left = width / 2 - PANEL_W / 2;
        int top = height / 2 - PANEL_H / 2;
        int by = top + PANEL_H - 22;
        if (hit(mx, my, left + 14, by, 78, 16)) {
            playUi(1.2f, 0.7f);
            // Sends the current snapshot and keeps the screen open, so edits can continue and be
            // applied again.
            PacketDistributor.sendToServer(new ApplyConfigPayload(snap));
            return true;
        }
        if (hit(mx, my, left + 100, by, 90, 16)) {
            playUi(0.9f, 0.6f);
            // Overwrites every field first. buildRows then recreates the rows, so the toggle knobs
            // jump to the new values instead of animating.
            loadDefaultsInto(snap);
            buildRows();
            return true;
        }
        if (hit(mx, my, left + 200, by, 70, 16)) {
            playUi(0.8f, 0.5f);
            onClose();
            return true;
        }
        int listTop = top + 28;
        int listBot = top + PANEL_H - 28;
        int rowH = 16;
        // Same formula as render, and it reuses the scroll value that the last render clamped, so
        // the clicked row matches the drawn row.
        int visible = Math.max(1, (listBot - listTop) / rowH);
        for (int i = 0; i < visible; i++) {
            int idx = i + scroll;
            if (idx >= rows.size()) {
                break;
            }
            Row row = rows.get(idx);
            if (row.mouseClicked(left + 10, listTop + i * rowH, PANEL_W - 20, rowH - 2, mx, my)) {
                playUi(1.1f, 0.45f);
                // The click has already set the slider value. Storing the slider lets later drag
                // events keep moving it.
                if (row instanceof SliderRow slider) {
                    dragging = slider;
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging != null) {
            // Uses only the horizontal position, with the same x and width as the rendered row.
            // Dragging outside the row pins the value to min or max.
            dragging.drag(width / 2 - PANEL_W / 2 + 10, PANEL_W - 20, mx);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any button release ends the drag, whichever button started it.
        if (dragging != null) {
            playUi(0.95f, 0.35f);
            dragging = null;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Moves one row per wheel event whatever the scroll amount. Scrolling up, with positive
        // scrollY, moves toward the top. The result may go out of range until render clamps it.
        scroll -= (int) Math.signum(scrollY);
        playUi(1.6f, 0.15f);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void playUi(float pitch, float volume) {
        // The guard covers calls made before the screen is attached to a Minecraft instance.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, volume));
        }
    }

    /**
     * Replaces every editable field with its default. Callers must rebuild the rows afterwards so
     * the toggle knob state matches.
     */
    private static void loadDefaultsInto(ConfigSnapshot s) {
        s.enabled = ImpactConfig.Defaults.ENABLED;
        s.effects = ImpactConfig.Defaults.EFFECTS;
        s.allowDetach = ImpactConfig.Defaults.ALLOW_DETACH;
        s.handleExplosions = ImpactConfig.Defaults.HANDLE_EXPLOSIONS;
        s.shockwaveEnabled = ImpactConfig.Defaults.SHOCKWAVE_ENABLED;
        s.fallingDustEnabled = ImpactConfig.Defaults.FALLING_DUST_ENABLED;
        s.affectOnlySubLevelBlocks = ImpactConfig.Defaults.AFFECT_ONLY_SUB_LEVEL_BLOCKS;
        s.fancyVanishEffect = ImpactConfig.Defaults.FANCY_VANISH_EFFECT;
        s.hardnessGateEnabled = ImpactConfig.Defaults.HARDNESS_GATE_ENABLED;
        s.selfDamageEnabled = ImpactConfig.Defaults.SELF_DAMAGE_ENABLED;
        s.penetrationEnabled = ImpactConfig.Defaults.PENETRATION_ENABLED;
        s.clusterDetach = ImpactConfig.Defaults.CLUSTER_DETACH;
        s.epicImpactFxEnabled = ImpactConfig.Defaults.EPIC_IMPACT_FX_ENABLED;
        s.cameraShakeEnabled = ImpactConfig.Defaults.CAMERA_SHAKE_ENABLED;
        s.impactDeadzoneSpeed = ImpactConfig.Defaults.IMPACT_DEADZONE_SPEED;
        s.minBreakSpeed = ImpactConfig.Defaults.MIN_BREAK_SPEED;
        s.chanceDetach = ImpactConfig.Defaults.CHANCE_DETACH;
        s.collisionStrengthMultiplier = ImpactConfig.Defaults.COLLISION_STRENGTH_MULTIPLIER;
        s.maxBreaksPerTick = ImpactConfig.Defaults.MAX_BREAKS_PER_TICK;
        s.maxDetachesPerSecond = ImpactConfig.Defaults.MAX_DETACHES_PER_SECOND;
        s.clusterMaxBlocks = ImpactConfig.Defaults.CLUSTER_MAX_BLOCKS;
        s.shockwaveMinImpactSpeed = ImpactConfig.Defaults.SHOCKWAVE_MIN_IMPACT_SPEED;
        s.shockwaveMaxRadius = ImpactConfig.Defaults.SHOCKWAVE_MAX_RADIUS;
        s.attackerToughnessRatio = ImpactConfig.Defaults.ATTACKER_TOUGHNESS_RATIO;
        s.massLeverageLimit = ImpactConfig.Defaults.MASS_LEVERAGE_LIMIT;
        s.penetrationMaxBlocks = ImpactConfig.Defaults.PENETRATION_MAX_BLOCKS;
        s.shockwaveCraterDepthFactor = ImpactConfig.Defaults.SHOCKWAVE_CRATER_DEPTH_FACTOR;
        s.shockwaveKnockbackScale = ImpactConfig.Defaults.SHOCKWAVE_KNOCKBACK_SCALE;
        s.cameraShakeStrength = ImpactConfig.Defaults.CAMERA_SHAKE_STRENGTH;
        s.impactFxScale = ImpactConfig.Defaults.IMPACT_FX_SCALE;
    }

    /**
     * Half-open rectangle. With x = 10 and w = 78, it hits for 10 <= mx < 88.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Ease-out-back curve. It maps 0 to 0 and 1 to 1, and rises above 1 in between because of the
     * c1 overshoot term.
     */
    private static float easeOutBack(float x) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(x - 1f, 3) + c1 * (float) Math.pow(x - 1f, 2);
    }

    /**
     * Forces full alpha. Each channel must be 0..255 to avoid bleeding into its neighbor, which
     * the shimmer range guarantees.
     */
    private static int packRgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Rows store no position. The screen passes the box into each render and click call, so
     * scrolling needs no per-row updates.
     */
    private abstract static class Row {
        void tick() {
        }
        abstract void render(GuiGraphics g, int x, int y, int w, int h, int mx, int my);
        abstract boolean mouseClicked(int x, int y, int w, int h, double mx, double my);
    }

    private final class ToggleRow extends Row {
        private final String labelKey;
        private final BoolGet get;
        private final BoolSet set;
        /**
         * Animated knob position from 0 (off) to 1 (on). It trails the real value, which is read
         * through get.
         */
        private float knob;

        ToggleRow(String labelKey, BoolGet get, BoolSet set) {
            this.labelKey = labelKey;
            this.get = get;
            this.set = set;
            this.knob = get.get() ? 1f : 0f;
        }

        @Override
        void tick() {
            float target = get.get() ? 1f : 0f;
            // Closes 35% of the remaining gap each tick. After a switch on, the knob goes 0, 0.35,
            // about 0.58, and so on.
            knob += (target - knob) * 0.35f;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
            // The track color follows the value at once, while the knob slides over several ticks.
            boolean on = get.get();
            g.drawString(font, I18n.get(labelKey), x, y + 3, 0xFFE8D090);
            int tx = x + w - 28;
            int ty = y + 2;
            g.fill(tx, ty, tx + 24, ty + 10, 0xFF1A1610);
            g.fill(tx + 1, ty + 1, tx + 23, ty + 9, on ? 0xFFB88830 : 0xFF4A3A28);
            // The knob travels 12 px across the 24 px track.
            int kx = tx + 2 + (int) (knob * 12f);
            g.fill(kx, ty + 2, kx + 8, ty + 8, 0xFFFFE090);
        }

        @Override
        boolean mouseClicked(int x, int y, int w, int h, double mx, double my) {
            // The whole row box is clickable, label included, and each click flips the value.
            if (hit(mx, my, x, y, w, h)) {
                set.set(!get.get());
                return true;
            }
            return false;
        }
    }

    private final class SliderRow extends Row {
        private final String labelKey;
        private final double min;
        private final double max;
        private final DoubleGet get;
        private final DoubleSet set;
        private final String fmt;
        /**
         * Multiplies only the displayed number. The stored value and the slider position keep raw
         * units.
         */
        private final double displayScale;

        SliderRow(String labelKey, double min, double max, DoubleGet get, DoubleSet set, String fmt) {
            this(labelKey, min, max, get, set, fmt, 1.0);
        }

        SliderRow(String labelKey, double min, double max, DoubleGet get, DoubleSet set, String fmt, double displayScale) {
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.get = get;
            this.set = set;
            this.fmt = fmt;
            this.displayScale = displayScale;
        }

        @Override
        void render(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
            double v = get.get();
            // t falls outside 0..1 if the snapshot holds a value outside the slider range. The
            // fill width is clamped below, but the label shows the real value.
            double t = (v - min) / (max - min);
            String val = String.format(fmt, v * displayScale);
            g.drawString(font, I18n.get(labelKey), x, y + 1, 0xFFD8C080);
            g.drawString(font, val, x + w - font.width(val), y + 1, 0xFFFFE8A0);
            int trackY = y + 11;
            g.fill(x, trackY, x + w, trackY + 3, 0xFF1E1810);
            int fillW = (int) (w * Mth.clamp((float) t, 0f, 1f));
            g.fill(x, trackY, x + fillW, trackY + 3, 0xFFD0A040);
            // A 4 px handle centered on the fill end. The max keeps its left edge from going left
            // of the track when the fill is near zero.
            g.fill(x + Math.max(0, fillW - 2), trackY - 1, x + fillW + 2, trackY + 4, 0xFFFFE080);
        }

        @Override
        boolean mouseClicked(int x, int y, int w, int h, double mx, double my) {
            if (hit(mx, my, x, y, w, h)) {
                drag(x, w, mx);
                return true;
            }
            return false;
        }

        void drag(int x, int w, double mx) {
            // Maps the pointer linearly onto min..max. For the deadzone slider (0.5 to 20), a
            // pointer 70 px into the 280 px row gives t = 0.25 and a value of 5.375.
            double t = Mth.clamp((mx - x) / w, 0.0, 1.0);
            set.set(min + t * (max - min));
        }
    }

    /**
     * These four interfaces are targets for the row getter and setter lambdas that bind to
     * snapshot fields.
     */
    @FunctionalInterface
    private interface BoolGet {
        boolean get();
    }

    @FunctionalInterface
    private interface BoolSet {
        void set(boolean value);
    }

    @FunctionalInterface
    private interface DoubleGet {
        double get();
    }

    @FunctionalInterface
    private interface DoubleSet {
        void set(double value);
    }
}
