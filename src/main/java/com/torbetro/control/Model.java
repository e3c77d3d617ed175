/*
 * Maps the model strings that boards report to enum constants; lookup goes by the stored string,
 * not the constant name.
 */
package com.torbetro.control;

public enum Model {
    MZY_OPS_3566_S_11("MZY_OPS_3566_S_11"),
    BT_BD_A40I_M_7("QY-A40I"),
    BT_BD_A40I_M_7_V1("BT_BD_A40I_M_7"),
    BT_BD_3288_S_7("BT_BD_3288_S_7"),
    BT_BD_3288_S_7_V1("BT_BD_3288_S_7_V1"),
    MZY_OPS_3288_S_7("MZY_RK3288_OPS_ZY_N"),
    BT_BD_3568_S_11("BT_BD_3568_S_11"),
    BT_BD_3566_S_11("BT_BD_3566_S_11"),
    BT_BD_PX30_S_8("BT_BD_PX30_S_8");


    private String model;

    Model(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    /**
     * Compares case-insensitively against the constructor string, e.g. "qy-a40i" gives
     * BT_BD_A40I_M_7; null or an unknown string matches nothing and throws
     * IllegalArgumentException.
     */
    public static Model fromString(String model) {
        for (Model e : Model.values()) {
            if (e.model.equalsIgnoreCase(model)) {
                return e;
            }
        }
        throw new IllegalArgumentException("No constant with text " + model + " found");
    }
}
