/*
 * Mutable holder for three int values in public fields, with no behaviour.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

public final class IntTriple {
    public int first;
    public int second;
    public int third;
}
