/*
 * Declares three plain enum constants with no fields, constructors or methods.
 */
package app.download.log2;

public enum NetworkState {
    UnAvalible,
    NoNet,
    HasNet;
}
