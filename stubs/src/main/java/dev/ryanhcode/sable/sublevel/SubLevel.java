package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/** Stand-in for Sable's sub-level: a plot of blocks placed by a pose; it joins its level's container, its UUID follows the plot. */
public class SubLevel {
    private final Level level;
    private final LevelPlot plot;
    private final UUID id;
    private final Pose3d pose = new Pose3d();
    private boolean removed;

    public SubLevel(Level level, LevelPlot plot) {
        this.level = level;
        this.plot = plot;
        this.id = UUID.nameUUIDFromBytes(plot.toString().getBytes());
        SubLevelContainer.getContainer(level).getAllSubLevels().add(this);
    }

    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public UUID getUniqueId() { return id; }
    public Pose3d logicalPose() { return pose; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }

    /** World bounds of the plot's blocks under the pose. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic local = plot.getBoundingBox();
        if (local.maxX() < local.minX()) {
            Vector3d at = pose.position();
            return new BoundingBox3d(at.x, at.y, at.z, at.x, at.y, at.z);
        }
        BoundingBox3d box = null;
        for (int corner = 0; corner < 8; corner++) {
            Vector3d point = pose.transformPosition(new Vector3d(
                    (corner & 1) == 0 ? local.minX() : local.maxX() + 1.0,
                    (corner & 2) == 0 ? local.minY() : local.maxY() + 1.0,
                    (corner & 4) == 0 ? local.minZ() : local.maxZ() + 1.0));
            if (box == null) {
                box = new BoundingBox3d(point.x, point.y, point.z, point.x, point.y, point.z);
            } else {
                box = new BoundingBox3d(Math.min(box.minX, point.x), Math.min(box.minY, point.y), Math.min(box.minZ, point.z),
                        Math.max(box.maxX, point.x), Math.max(box.maxY, point.y), Math.max(box.maxZ, point.z));
            }
        }
        return box;
    }
}
