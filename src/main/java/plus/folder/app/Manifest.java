package plus.folder.app;

/**
 * Holds the app's C2D_MESSAGE permission name.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="plus.folder.app.permission.C2D_MESSAGE";
    }
}
