package com.obnonex.managementconsole.core.config;

import armrlang.api.core.ArmrVersion;

public final class Constants {

    private Constants() {
    }

    public static final class Armr {
        /** Names travel in the '|'-separated header of CEF events, so they must not hold it. */
        public static final String INVALID_NAME_CHARACTER = "|";
        public static final ArmrVersion MIN_ARMR_VERSION = new ArmrVersion("1.0");
        public static final ArmrVersion MAX_ARMR_VERSION = new ArmrVersion("1.10");

        private Armr() {
        }
    }

    public static final class ErrorMessages {
        /** Used as a format pattern, so it must hold no '%'. */
        public static final String ARMR_INVALID_VERSION = "The required ARMR version must be from "
                + Armr.MIN_ARMR_VERSION + " to " + Armr.MAX_ARMR_VERSION + ".";

        private ErrorMessages() {
        }
    }
}
