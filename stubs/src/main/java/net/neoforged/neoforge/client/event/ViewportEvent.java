// Stand-in for NeoForge's ViewportEvent: the camera's angles for a frame, which listeners may change.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    private final double partialTick;

    protected ViewportEvent(double partialTick) {
        this.partialTick = partialTick;
    }

    public double getPartialTick() {
        return partialTick;
    }

    /**
     * No yaw here; NeoForge's ComputeCameraAngles also has getYaw and setYaw.
     */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch;
        private float roll;

        public ComputeCameraAngles(double partialTick, float pitch, float roll) {
            super(partialTick);
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
