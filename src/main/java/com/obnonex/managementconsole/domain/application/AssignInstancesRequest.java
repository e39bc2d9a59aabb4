package com.obnonex.managementconsole.domain.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the instances to assign to an application and of those to unassign; a list left out is
 * empty.
 */
public class AssignInstancesRequest {

    private List<Integer> assign = new ArrayList<>();

    private List<Integer> unassign = new ArrayList<>();

    public List<Integer> getAssign() {
        return assign;
    }

    public void setAssign(List<Integer> assign) {
        this.assign = assign;
    }

    public List<Integer> getUnassign() {
        return unassign;
    }

    public void setUnassign(List<Integer> unassign) {
        this.unassign = unassign;
    }
}
