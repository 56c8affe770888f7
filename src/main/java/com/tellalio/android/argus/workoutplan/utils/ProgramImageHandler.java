package com.tellalio.android.argus.workoutplan.utils;

import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;

/**
 * Names and addresses of the legacy plan programs' pictures.
 */
public final class ProgramImageHandler {

    private static final String PROGRAM_PHOTO_PATH = "programs/v1/images/";

    private ProgramImageHandler() {
    }

    /** The cache file name of the program's picture: "program_<id>.jpg". */
    public static String getProgramFileName(DataProgram program) {
        return "program_" + program.getProgramId() + ".jpg";
    }

    /** The program's picture: its own full address, or a path on the plans server. */
    public static String createProgramPhotoUrl(DataProgram program) {
        final String image = program.getProgramImage();
        if (image == null) return null;
        if (image.startsWith("http://") || image.startsWith("https://")) return image;
        return com.tellalio.android.argus.BuildConfig.API_SERVER + PROGRAM_PHOTO_PATH + image;
    }
}
