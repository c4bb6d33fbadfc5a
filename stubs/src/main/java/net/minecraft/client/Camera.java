// Stand-in for Minecraft's Camera: the view angles and field of view of the last frame, after the viewport events.
package net.minecraft.client;

public class Camera {
    private float yRot;
    private float xRot;
    private float roll;
    private double fov;

    void setup(float yRot, float xRot, float roll, double fov) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        this.fov = fov;
    }

    public float getYRot() { return yRot; }
    public float getRoll() { return roll; }
    public double getFov() { return fov; }
}
