/*
 * Schema whose only data is an integer type, fixed at construction, which picks the fragment to
 * build.
 */
package cn.m4399.operate.controller;

import cn.m4399.common.controller.Schema;

public class FragmentSchema implements Schema{
    private int type;

    public FragmentSchema(int type) {
        this.type = type;
    }

    @Override
    public final int getType() {
        return type;
    }
}
