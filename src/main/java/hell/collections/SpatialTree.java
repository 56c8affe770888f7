package hell.collections;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A space-partitioning tree of rectangles for fast "what lies in this rectangle" queries. Each
 * node covers part of the frame; once a node holds more than itemsPerLevel objects and is above
 * maxDepth, it splits its area into the partitioner's parts and pushes its objects down. An
 * object crossing part borders is stored in every part it overlaps, and a query returns each
 * object once, in insertion order. A maxDepth of zero or less keeps everything in the root.
 */
public class SpatialTree<T> {

    /** Splits a node's area into parts. */
    public interface SpacePartitioner {
        /** How many parts a node splits into. */
        int splitLength();

        Rectangle[] split(Rectangle area);
    }

    /** Splits into equal horizontal bands stacked along Y (for vertical lists). */
    public static class QuadTreeByYSpacePartitioner implements SpacePartitioner {
        private static final int PARTS = 4;

        @Override
        public int splitLength() {
            return PARTS;
        }

        @Override
        public Rectangle[] split(Rectangle area) {
            Rectangle[] parts = new Rectangle[PARTS];
            int height = area.getHeight();
            for (int i = 0; i < PARTS; i++) {
                int top = area.getTop() + (int) ((long) height * i / PARTS);
                int bottom = i == PARTS - 1 ? area.getBottom() : area.getTop() + (int) ((long) height * (i + 1) / PARTS);
                parts[i] = new Rectangle(area.getLeft(), top, area.getRight(), bottom);
            }
            return parts;
        }
    }

    /** Splits into equal vertical bands side by side along X (for horizontal lists). */
    public static class QuadTreeByXSpacePartitioner implements SpacePartitioner {
        private static final int PARTS = 4;

        @Override
        public int splitLength() {
            return PARTS;
        }

        @Override
        public Rectangle[] split(Rectangle area) {
            Rectangle[] parts = new Rectangle[PARTS];
            int width = area.getWidth();
            for (int i = 0; i < PARTS; i++) {
                int left = area.getLeft() + (int) ((long) width * i / PARTS);
                int right = i == PARTS - 1 ? area.getRight() : area.getLeft() + (int) ((long) width * (i + 1) / PARTS);
                parts[i] = new Rectangle(left, area.getTop(), right, area.getBottom());
            }
            return parts;
        }
    }

    private final class Node {
        final Rectangle area;
        final int depth;
        List<RectangleObjectHolder<T>> items = new ArrayList<>();
        List<Node> children;

        Node(Rectangle area, int depth) {
            this.area = area;
            this.depth = depth;
        }

        void add(RectangleObjectHolder<T> holder) {
            if (children != null) {
                addToChildren(holder);
                return;
            }
            items.add(holder);
            if (items.size() > itemsPerLevel && depth < maxDepth) {
                split();
            }
        }

        private void split() {
            Rectangle[] parts = partitioner.split(area);
            children = new ArrayList<>(parts.length);
            for (Rectangle part : parts) {
                children.add(new Node(part, depth + 1));
            }
            List<RectangleObjectHolder<T>> old = items;
            items = null;
            for (RectangleObjectHolder<T> holder : old) {
                addToChildren(holder);
            }
        }

        private void addToChildren(RectangleObjectHolder<T> holder) {
            boolean added = false;
            for (Node child : children) {
                if (child.area.intersects(holder.getRectangle())) {
                    child.add(holder);
                    added = true;
                }
            }
            // Empty rectangles, or ones on the outer edge, still need a home.
            if (!added) {
                children.get(0).add(holder);
            }
        }

        void collect(Rectangle query, Set<RectangleObjectHolder<T>> result) {
            if (children == null) {
                for (RectangleObjectHolder<T> holder : items) {
                    if (holder.getRectangle().intersects(query)) {
                        result.add(holder);
                    }
                }
                return;
            }
            for (Node child : children) {
                if (child.area.intersects(query)) {
                    child.collect(query, result);
                }
            }
        }
    }

    private final Rectangle frame;
    private final int itemsPerLevel;
    private final int maxDepth;
    private final SpacePartitioner partitioner;
    private final List<RectangleObjectHolder<T>> all = new ArrayList<>();
    private Node root;

    public SpatialTree(Rectangle frame, int itemsPerLevel, int maxDepth, SpacePartitioner partitioner) {
        this.frame = frame;
        this.itemsPerLevel = Math.max(1, itemsPerLevel);
        this.maxDepth = maxDepth;
        this.partitioner = partitioner;
        this.root = new Node(frame, 0);
    }

    public Rectangle getFrame() {
        return frame;
    }

    public void add(RectangleObjectHolder<T> holder) {
        all.add(holder);
        root.add(holder);
    }

    public void clear() {
        all.clear();
        root = new Node(frame, 0);
    }

    public int size() {
        return all.size();
    }

    /** Objects whose rectangles overlap the query, each once, in insertion order. */
    public List<RectangleObjectHolder<T>> getObjectsInRect(Rectangle query) {
        Set<RectangleObjectHolder<T>> found = new LinkedHashSet<>();
        root.collect(query, found);
        if (found.isEmpty()) {
            return new ArrayList<>();
        }
        // Restores insertion order, which the nodes do not keep across splits.
        List<RectangleObjectHolder<T>> result = new ArrayList<>(found.size());
        for (RectangleObjectHolder<T> holder : all) {
            if (found.contains(holder)) {
                result.add(holder);
            }
        }
        return result;
    }
}
