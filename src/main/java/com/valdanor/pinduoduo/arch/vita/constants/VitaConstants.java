package com.valdanor.pinduoduo.arch.vita.constants;

/**
 * Codes and levels shared by the module's reports.
 */
public final class VitaConstants {

    private VitaConstants() {
    }

    /**
     * Component download priorities: 8 downloads at once and over mobile data, 4 is raised,
     * anything else is the normal 2.
     */
    public static final class DownloadPriority {

        private DownloadPriority() {
        }

        public static int getTaskPriority(int downloadPriority) {
            // 4 and 8 pass through, and any other value becomes 2: for example 1, 6 and 0 all give
            // 2.
            return downloadPriority == 4 || downloadPriority == 8 ? downloadPriority : 2;
        }
    }

    /**
     * Steps of an update as the component_update_status report names them.
     */
    public enum ReportPatchCode {
        /**
         * value is the number reported for each step and name is its text; keep both stable and
         * unique.
         */
        START_DOWNLOAD("start_download", 1),
        DOWNLOAD_SUCCESS("download_success", 2),
        DOWNLOAD_FAILURE("download_failure", 3),
        START_DECRYPT("start_decrypt", 4),
        DECRYPT_SUCCESS("decrypt_success", 5),
        DECRYPT_FAILURE("decrypt_failure", 6),
        START_PATCH("start_patch", 7),
        PATCH_SUCCESS("patch_success", 8),
        PATCH_FAILURE("patch_failure", 9),
        PATCH_TO_EXTRA_DIR_START("patch_to_extra_dir_start", 10),
        PATCH_TO_EXTRA_DIR_SUCCESS("patch_to_extra_dir_success", 11),
        PATCH_UPGRADE_SUCCESS("patch_upgrade_success", 12),
        DIR_MODIFY("dir_modify", 13),
        FILE_SEPA_PREPARE_SUCCESS("file_sepa_prepare_success", 14),
        FILE_SEPA_PREPARE_FAILURE("file_sepa_prepare_failure", 15),
        FILE_SEPA_CALLBACK_START("file_sepa_callback_start", 16),
        FILE_SEPA_CALLBACK_SUCCESS("file_sepa_callback_success", 17),
        FILE_SEPA_CALLBACK_FAILURE("file_sepa_callback_failure", 18);

        public final String name;

        public final int value;

        ReportPatchCode(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Events of the sub_component_update report.
     */
    public enum SubComponentUpdateStatus {
        /**
         * value is the number reported for the event.
         */
        REAL_MANUAL_REQUEST(1);

        public final int value;

        SubComponentUpdateStatus(int value) {
            this.value = value;
        }
    }
}
