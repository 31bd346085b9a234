// Stand-in for the Fragmentation library's ISupportFragment (not served): marks the fragments SupportActivity switches.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
