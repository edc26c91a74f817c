package androidx.swiperefreshlayout;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int swipeRefreshLayoutProgressSpinnerBackgroundColor = 2130969703;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SwipeRefreshLayout = new int[] { 2130969703 };
        public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
    }
}
