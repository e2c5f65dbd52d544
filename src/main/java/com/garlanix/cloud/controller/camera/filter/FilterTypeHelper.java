/*
 * Maps a filter type to the string resource ID of its display name.
 */
package com.garlanix.cloud.controller.camera.filter;

import com.garlanix.cloud.R;

public class FilterTypeHelper {
    public static int FilterType2Name(FilterType filterType){
        // Seven types have their own name; any other type falls through to the original-image
        // name.
        switch (filterType){
            case INVERT:
                return R.string.filter_invert;
            case EMBOSS:
                return R.string.filter_emboss;
            case GRAYSCALE:
                return R.string.filter_grayscale;
            case SEPIA:
                return R.string.filter_sepia;
            case POSTERIZE:
                return R.string.filter_posterize;
            case HUE:
                return R.string.filter_hue;
            case VIGNETTE:
                return R.string.filter_vignette;
        }

        // Reached for every type without a case above.
        return R.string.filter_original;
    }
}
