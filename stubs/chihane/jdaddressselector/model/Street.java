/* Stand-in for JDAddressSelector (chihane.jdaddressselector): a street (the stand-in's data has none). */
package chihane.jdaddressselector.model;

public class Street {
}
