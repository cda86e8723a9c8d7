package com.android.meco.base.semver;

/**
 * A semantic version "major.minor.patch[-pre][+build]"; missing parts count as 0, build metadata is
 * ignored, and a release sorts above any of its pre-releases.
 */
public class Semver implements Comparable<Semver> {

    /**
     * Parts not given stay 0, so "2" and "2.0" equal "2.0.0".
     */
    private final int[] numbers = new int[3];
    private final String[] preRelease;

    public Semver(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid version (no major version): " + version);
        }
        String value = version.trim();
        int plus = value.indexOf('+');
        if (plus >= 0) {
            // Build metadata plays no part in ordering: "1.0.0+abc" equals "1.0.0".
            value = value.substring(0, plus);
        }
        int dash = value.indexOf('-');
        // Everything after the first dash is pre-release, so "1.0.0-rc-1" has the single
        // identifier "rc-1".
        preRelease = dash >= 0 ? value.substring(dash + 1).split("\\.") : new String[0];
        String[] parts = (dash >= 0 ? value.substring(0, dash) : value).split("\\.");
        // More than three numbers is rejected; fewer are allowed.
        if (parts.length > 3) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid version: " + version, e);
            }
        }
    }

    @Override
    public int compareTo(Semver other) {
        for (int i = 0; i < 3; i++) {
            int c = Integer.compare(numbers[i], other.numbers[i]);
            if (c != 0) {
                return c;
            }
        }
        // A release ranks above its pre-releases: "1.0.0" is greater than "1.0.0-alpha".
        if (preRelease.length == 0 || other.preRelease.length == 0) {
            return Integer.compare(other.preRelease.length, preRelease.length) == 0
                    ? 0 : (preRelease.length == 0 ? 1 : -1);
        }
        for (int i = 0; i < Math.min(preRelease.length, other.preRelease.length); i++) {
            String a = preRelease[i];
            String b = other.preRelease[i];
            boolean aNum = a.matches("\\d+");
            boolean bNum = b.matches("\\d+");
            // Numeric identifiers compare by value and rank below alphanumeric ones: "2" < "10" <
            // "alpha".
            int c = aNum && bNum ? Long.compare(Long.parseLong(a), Long.parseLong(b))
                    : aNum ? -1 : bNum ? 1 : a.compareTo(b);
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        // With every shared identifier equal, the longer list wins: "alpha.1" is greater than
        // "alpha".
        return Integer.compare(preRelease.length, other.preRelease.length);
    }
}
