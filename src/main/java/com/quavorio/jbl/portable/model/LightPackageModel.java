package com.quavorio.jbl.portable.model;

/**
 * One light package of the ambient-sound page: its icon and name resources, and the gradient
 * (angle, colours and their stop positions) that its card shows.
 */
public class LightPackageModel {
    private int icon;
    private int name;
    private float angle;
    private int[] colors;
    private float[] positions;
    private boolean checked;

    public int getIcon() { return icon; }

    public void setIcon(int icon) { this.icon = icon; }

    public int getName() { return name; }

    public void setName(int name) { this.name = name; }

    public float getAngle() { return angle; }

    public void setAngle(float angle) { this.angle = angle; }

    public int[] getColors() { return colors; }

    public void setColors(int[] colors) { this.colors = colors; }

    public float[] getPositions() { return positions; }

    public void setPositions(float[] positions) { this.positions = positions; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
