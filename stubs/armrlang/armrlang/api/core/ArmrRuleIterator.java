// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import java.util.Iterator;
import java.util.List;

public class ArmrRuleIterator {
    private final Iterator<ArmrRule> rules;

    ArmrRuleIterator(List<ArmrRule> rules) {
        this.rules = rules.iterator();
    }

    public boolean hasNext() {
        return rules.hasNext();
    }

    public ArmrRule next() {
        return rules.next();
    }
}
