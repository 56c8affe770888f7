package hell.collections;

/**
 * An object together with the rectangle it occupies, as stored in a {@link SpatialTree}.
 */
public class RectangleObjectHolder<T> {

    private final Rectangle rectangle;
    private final T object;

    public RectangleObjectHolder(Rectangle rectangle, T object) {
        this.rectangle = rectangle;
        this.object = object;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public T getObject() {
        return object;
    }
}
