package com.miritix.camera.faceunity.effect;

/**
 * One AR sticker effect: its name, icon, the path of its bundle ("none" for no effect), how many
 * faces it follows, its type and its description text. The renderer uses name, path and faces.
 */
public class EffectParam {
    private final String name;
    private final String path;
    private final int maxFaces;

    public EffectParam(String name, int iconRes, String path, int maxFaces, int type, int description) {
        this.name = name;
        this.path = path;
        this.maxFaces = maxFaces;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getMaxFaces() {
        return maxFaces;
    }
}
