/* Stand-in for JDAddressSelector (chihane.jdaddressselector): a picked city. */
package chihane.jdaddressselector.model;

public class City {

    public String name;
}
