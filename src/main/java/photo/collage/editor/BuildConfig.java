package photo.collage.editor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
