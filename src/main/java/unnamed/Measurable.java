package unnamed;

// Something whose two values place an animation (AnimatedSprite reads them as its x/y offset).
public interface Measurable {
    int getFirstValue();

    int getSecondValue();
}
