package me.dm7.barcodescanner.zxing;

public final class R
{
    public static final class layout
    {
        public static final int      merge_camera_preview_view_finder    = 2130903120;
    }

    public static final class integer
    {
        public static final int      viewfinder_border_length            = 2131427341;
        public static final int      viewfinder_border_width             = 2131427342;

    }

    public static final class id
    {
        public static final int      camera_preview                      = 2131362089;
        public static final int      view_finder_view                    = 2131362090;

    }

    public static final class color
    {
        public static final int      viewfinder_border                   = 2131230901;
        public static final int      viewfinder_laser                    = 2131230902;
        public static final int      viewfinder_mask                     = 2131230903;
    }

}
