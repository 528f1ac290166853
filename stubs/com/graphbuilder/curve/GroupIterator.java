// Stand-in for the graphbuilder curve library, written for this project: turns a group expression such as "0,0:n-1,n-1" (comma-separated indices or a:b ranges, n = point count) into the index sequence a curve walks.
package com.graphbuilder.curve;

import java.util.ArrayList;

public class GroupIterator {
    final int[] index;

    public GroupIterator(String expr, int n) {
        ArrayList<Integer> l = new ArrayList<Integer>();
        for (String g : expr.split(",")) {
            String[] r = g.split(":");
            int a = eval(r[0], n), b = eval(r[r.length - 1], n);
            for (int i = a; i <= b; i++) l.add(i);
        }
        index = new int[l.size()];
        for (int i = 0; i < index.length; i++) index[i] = l.get(i);
    }

    private static int eval(String s, int n) {
        int v = 0;
        for (String t : s.replace("-", "+-").split("\\+")) {
            t = t.replace(" ", "");
            if (!t.isEmpty()) v += t.equals("n") ? n : t.equals("-n") ? -n : Integer.parseInt(t);
        }
        return v;
    }
}
