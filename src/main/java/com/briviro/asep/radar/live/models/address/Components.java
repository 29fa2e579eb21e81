/*
 * One address component with a long name, a short name and a list of type strings.
 */
package com.briviro.asep.radar.live.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
