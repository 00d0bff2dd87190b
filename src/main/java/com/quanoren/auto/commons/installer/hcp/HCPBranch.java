package com.quanoren.auto.commons.installer.hcp;

public enum HCPBranch {

    GA_50("ga50"), GA_60("ga60"), GA_60m1("ga60m1"), GA_61("ga61"), IRONMAN("ironman_stable"), GA_70("ga70"), GA_71("ga71"),
    GA_72("ga72");

    private final String name;

    private HCPBranch(String name) {
        this.name = name;
    }

    /**
     * Returns the branch string rather than the constant name, so GA_60m1 prints as "ga60m1".
     */
    public String toString() {
        return this.name;
    }

    /**
     * Infer {@link HCPBranch} from given name
     * 
     * @param name
     *            Branch name to match to {@link HCPBranch}
     * @return HCPBranch matching the name
     * @throws IllegalArgumentException
     *             if there is no branch with that name
     */
    public static HCPBranch infer(String name) {
        // Matching is exact and case-sensitive against the branch string; the enum constant name
        // does not match. A null name falls through to the exception.
        for (HCPBranch b : HCPBranch.values()) {
            if (b.name.equals(name)) {
                return b;
            }
        }
        throw new IllegalArgumentException(String.format("No HCP branch for %s", name));
    }
}
