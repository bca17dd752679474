// Plain stand-in for TourGuide's Pointer, written for this project from its callers (only passed as null).
package tourguide.tourguide;

/** Animated pointer of a tour step; the stand-in draws none. */
public class Pointer {
}
