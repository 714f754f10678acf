/*
 * Names the forms, column suffixes, column move pairs and row names that DataMover uses in its
 * carry-over rules. Each constant's toString, or its from and to getters for Copy, gives the exact
 * string that is compared with form names, variable name endings or row names.
 */
package de.ixreno.winplausi.ui.impl;

public class DataMoverConstants {

    /**
     * toString values are compared with Formular.getName().
     */
    public enum Form {

        V00( "V00" ),
        V10( "V10" ),
        V11( "V11" ),
        V21( "V21" ),
        V25( "V25" ),
        V28( "V28" ),
        V30( "V30" ),
        V31( "V31" ),
        V32( "V32" ),
        V37( "V37" ),
        V38( "V38" ),
        V39( "V39" ),
        V50( "V50" ),
        V51( "V51" ),
        ;

        private final String value;

        Form(String value) {
            this.value = value.trim();
        }

        @Override
        public String toString() {
            return value.trim();
        }
    };

    /**
     * Lowercase suffixes that are matched against the end of variable names, for example "s05" in
     * 3298s05.
     */
    public enum Col {
        S15( "s15" ),
        S14( "s14" ),
        S13( "s13" ),
        S12( "s12" ),
        S11( "s11" ),
        S10( "s10" ),
        S09( "s09" ),
        S08( "s08" ),
        S07( "s07" ),
        S06( "s06" ),
        S05( "s05" ),
        S04( "s04" ),
        S03( "s03" ),
        S02( "s02" ),
        ;

        private final String value;

        Col(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    };

    /**
     * Source and target suffix pairs. DataMover swaps the source for the target in the variable
     * name to build the destination field.
     */
    public enum Copy {
        S07_TO_S08( "s07", "s08" ),
        S05_TO_S06( "s05", "s06" ),
        S02_TO_S03( "s02", "s03" ),
        S10_TO_S02( "s10", "s02" ),
        S02_TO_S05( "s02", "s05" ),
        S05_TO_S02( "s05", "s02" ),
        S06_TO_S03( "s06", "s03" ),
        S03_TO_S06( "s03", "s06" ),
        S04_TO_S07( "s04", "s07" ),
        S14_TO_S15( "s14", "s15" ),
        ;

        private final String from;
        private final String to;

        public String getFrom() {
            return from;
        }
        public String getTo() {
            return to;
        }
        Copy(String from, String to) {
            this.from = from;
            this.to   = to;
        }
    };

    /**
     * Row names that are compared exactly with Zeile.getName() in the V00 form.
     */
    public enum Line {

        L24( "24" ),
        L29( "29" ),
        L40( "40" ),
        L41( "41" ),
        L42( "42" ),
        L43( "43" ),
        L44( "44" ),

        ;

        private final String value;

        Line(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    };

}
