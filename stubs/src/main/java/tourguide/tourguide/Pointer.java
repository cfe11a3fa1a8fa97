// Stand-in for the TourGuide library, which can't be had here: the pointer part of a guide (not drawn).
package tourguide.tourguide;

public class Pointer {

    public Pointer() {
    }
}
