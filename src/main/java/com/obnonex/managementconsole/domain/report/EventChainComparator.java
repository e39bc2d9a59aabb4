/*
 * Sorts EventChain values by one field of their event, with one nested subclass per field. Each
 * subclass supplies only the ascending comparison in compareHook. The shared compare method
 * applies the asc flag once, negating the hook's result for descending order. Fields that may be
 * empty sort empty before present in ascending order, and rule types sort null before non-null.
 */
package com.obnonex.managementconsole.domain.report;

import java.util.Comparator;

public abstract class EventChainComparator implements Comparator<EventChain> {
    /**
     * True keeps the hook's order and false reverses it, for every subclass.
     */
    private final boolean asc;

    public EventChainComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(EventChain eventChainA, EventChain eventChainB) {
        final int result = compareHook(eventChainA, eventChainB);
        // Descending is made by negation rather than by swapping arguments: a hook result of -1 (A
        // first) becomes 1, so B sorts first.
        return asc ? result : result * -1;
    }

    protected abstract int compareHook(EventChain eventChainA, EventChain eventChainB);

    public static class SeverityComparator extends EventChainComparator {
        public SeverityComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            // The arguments are swapped compared with the other hooks, so ascending puts the event
            // whose severity compares greater first: if A's severity is greater than B's, the
            // result is negative.
            return eventChainB.getEvent().getSeverity().compareTo(eventChainA.getEvent().getSeverity());
        }
    }

    public static class OccurrencesComparator extends EventChainComparator {
        public OccurrencesComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            // Orders by the chain's count, so with asc false a count of 10 sorts before a count of
            // 2.
            return eventChainA.getCount().compareTo(eventChainB.getCount());
        }
    }

    public static class ModComparator extends EventChainComparator {
        public ModComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            return eventChainA.getEvent().getMod().compareTo(eventChainB.getEvent().getMod());
        }
    }

    public static class RuleComparator extends EventChainComparator {
        public RuleComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            return eventChainA.getEvent().getRule().compareTo(eventChainB.getEvent().getRule());
        }
    }

    public static class TriggeredDateComparator extends EventChainComparator {
        public TriggeredDateComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            return eventChainA.getEvent().getTriggeredDate().compareTo(eventChainB.getEvent().getTriggeredDate());
        }
    }

    @Deprecated
    public static class NodeIdComparator extends EventChainComparator {
        public NodeIdComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            return Integer.compare(eventChainA.getEvent().getNodeId(), eventChainB.getEvent().getNodeId());
        }
    }

    public static class TriggerComparator extends EventChainComparator {
        public TriggerComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            return eventChainA.getEvent().getTrigger().compareTo(eventChainB.getEvent().getTrigger());
        }
    }

    public static class RuleTypeComparator extends EventChainComparator {
        public RuleTypeComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            // Identity comparison returns 0 both when the two rule types are the same instance and
            // when both are null, before any null check runs.
            if(eventChainA.getEvent().getRuleType() == eventChainB.getEvent().getRuleType()) {
                return 0;
            } else if (eventChainA.getEvent().getRuleType() == null || eventChainB.getEvent().getRuleType() == null) {
                // Exactly one side is null here, and null sorts first in ascending order: A null
                // with B set gives -1.
                return eventChainA.getEvent().getRuleType() == null ? -1 : 1;
            } else {
                // Rule types are ordered by their sort order
                return Integer.compare(eventChainA.getEvent().getRuleType().getSortOrder(), eventChainB.getEvent().getRuleType().getSortOrder());
            }
        }
    }

    public static class RequestPathComparator extends EventChainComparator {
        public RequestPathComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            // Two empty paths count as equal, so the value comparison below only runs when both
            // paths are present.
            if(eventChainA.getEvent().getRequestPath().isEmpty() && eventChainB.getEvent().getRequestPath().isEmpty()) {
                return 0;
            } else if (eventChainA.getEvent().getRequestPath().isEmpty() || eventChainB.getEvent().getRequestPath().isEmpty()) {
                // Exactly one path is empty, and the empty one sorts first in ascending order.
                return eventChainA.getEvent().getRequestPath().isEmpty() ? -1 : 1;
            } else {
                return eventChainA.getEvent().getRequestPath().get().compareTo(eventChainB.getEvent().getRequestPath().get());
            }
        }
    }

    public static class RequestMethodComparator extends EventChainComparator {
        public RequestMethodComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            // Uses the same empty-first rule as the request path comparison.
            if(eventChainA.getEvent().getRequestMethod().isEmpty() && eventChainB.getEvent().getRequestMethod().isEmpty()) {
                return 0;
            } else if (eventChainA.getEvent().getRequestMethod().isEmpty() || eventChainB.getEvent().getRequestMethod().isEmpty()) {
                return eventChainA.getEvent().getRequestMethod().isEmpty() ? -1 : 1;
            } else {
                return eventChainA.getEvent().getRequestMethod().get().compareTo(eventChainB.getEvent().getRequestMethod().get());
            }
        }
    }

    public static class ActionComparator extends EventChainComparator {
        public ActionComparator(boolean asc) {
            super(asc);
        }
        @Override
        protected int compareHook(EventChain eventChainA, EventChain eventChainB) {
            if(eventChainA.getEvent().getAction().isEmpty() && eventChainB.getEvent().getAction().isEmpty()) {
                return 0;
            } else if (eventChainA.getEvent().getAction().isEmpty() || eventChainB.getEvent().getAction().isEmpty()) {
                return eventChainA.getEvent().getAction().isEmpty() ? -1 : 1;
            } else {
                // Actions are compared by their toString text, so the order is alphabetical by
                // that text.
                return eventChainA.getEvent().getAction().get().toString().compareTo(eventChainB.getEvent().getAction().get().toString());
            }
        }
    }
}
