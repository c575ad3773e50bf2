/*
 * Holds a plugin's name, version and description, built directly or from JSON.
 */
package com.torbedor.iReader.hotfix;

import org.json.JSONObject;

/** The manifest of an installed plugin. */
public class Plug_Manifest {

    public String name = "";
    public String version = "";
    public String desc = "";

    public Plug_Manifest() {
    }

    public Plug_Manifest(String name, String version) {
        this.name = name == null ? "" : name;
        this.version = version == null ? "" : version;
    }

    public static Plug_Manifest fromJson(JSONObject json) {
        // optString gives an empty string for a missing key.
        Plug_Manifest m = new Plug_Manifest(json.optString("name"), json.optString("version"));
        m.desc = json.optString("desc");
        return m;
    }

    @Override
    public String toString() {
        // Name "Dict", version "1.2" and empty desc give "Dict 1.2".
        return name + " " + version + (desc.isEmpty() ? "" : " " + desc);
    }
}
