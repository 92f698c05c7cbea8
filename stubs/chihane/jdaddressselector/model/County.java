/* Stand-in for JDAddressSelector (chihane.jdaddressselector): a picked county. */
package chihane.jdaddressselector.model;

public class County {

    public String name;
}
