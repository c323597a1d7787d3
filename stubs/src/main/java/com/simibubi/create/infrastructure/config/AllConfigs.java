// Stand-in for Create's AllConfigs: the Create server settings the mod reads, at their usual values.
package com.simibubi.create.infrastructure.config;

import java.util.function.Supplier;

public final class AllConfigs {
    private static final CServer SERVER = new CServer();

    private AllConfigs() {
    }

    public static CServer server() {
        return SERVER;
    }

    public static final class CServer {
        public final CKinetics kinetics = new CKinetics();
    }

    public static final class CKinetics {
        /** Fastest a network may turn, in rpm. */
        public final ConfigInt maxRotationSpeed = new ConfigInt(256);
    }

    /** An int setting. */
    public static final class ConfigInt implements Supplier<Integer> {
        /**
         * Kept in memory only; unlike Create's setting, it is never loaded from or saved to a
         * config file.
         */
        private int value;

        ConfigInt(int value) {
            this.value = value;
        }

        @Override
        public Integer get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }
    }
}
