/*
 * Builds a WHERE clause and its bound arguments together, so the arguments stay in the order of
 * their placeholders.
 */
package com.m4399.framework.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组合查询条件：各条件以AND相连，参数按顺序保存
 */
class SqlSelection {
    private StringBuilder whereClause = new StringBuilder();
    private List<String> parameters = new ArrayList<>();

    public void appendClause(String clause, String[] args) {
        // An empty clause is skipped together with its args.
        if (TextUtils.isEmpty(clause)) {
            return;
        }
        if (whereClause.length() != 0) {
            whereClause.append(" AND ");
        }
        // Example: "a=?" with {"1"}, then "b=? OR c=?" with {"2","3"}, gives "(a=?) AND (b=? OR
        // c=?)" with parameters 1, 2, 3. The parentheses keep an OR inside its own clause.
        whereClause.append("(").append(clause).append(")");
        if (args != null) {
            parameters.addAll(Arrays.asList(args));
        }
    }

    public String getSelection() {
        return whereClause.toString();
    }

    public String[] getParameters() {
        return parameters.toArray(new String[parameters.size()]);
    }
}
