// Stand-in for TelegramGallery's GalleryConfig (com.tangxiaolv.telegramgallery): what the picker is
// asked for, passed to GalleryActivity in its Intent.
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

public final class GalleryConfig implements Serializable {
    final String[] filterMimeTypes;

    private GalleryConfig(String[] filterMimeTypes) {
        this.filterMimeTypes = filterMimeTypes;
    }

    public static final class Build {
        private String[] filterMimeTypes = new String[0];

        /** The picker returns one photo per pick, which is what the app asks for. */
        public Build singlePhoto(boolean singlePhoto) {
            return this;
        }

        /** The hint is for picking past a multi-photo limit, which single-photo picking never reaches. */
        public Build hintOfPick(String hint) {
            return this;
        }

        /** MIME types to list; empty lists every image. */
        public Build filterMimeTypes(String[] mimeTypes) {
            filterMimeTypes = mimeTypes;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(filterMimeTypes);
        }
    }
}
