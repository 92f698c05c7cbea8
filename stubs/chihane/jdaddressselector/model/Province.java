/* Stand-in for JDAddressSelector (chihane.jdaddressselector): a picked province. */
package chihane.jdaddressselector.model;

public class Province {

    public String name;
}
