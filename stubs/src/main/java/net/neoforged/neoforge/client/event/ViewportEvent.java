// Stand-in for NeoForge's ViewportEvent: each frame's camera angles and field of view, which listeners may change.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Carries only the angles and the field of view, whereas NeoForge's events also expose the
 * renderer, the camera and the partial tick.
 */
public abstract class ViewportEvent extends Event {

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }

    public static class ComputeFov extends ViewportEvent {
        private double fov;

        public ComputeFov(double fov) {
            this.fov = fov;
        }

        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
    }
}
