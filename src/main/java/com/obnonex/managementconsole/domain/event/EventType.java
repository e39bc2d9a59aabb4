package com.obnonex.managementconsole.domain.event;

/**
 * What an agent reports: a rule that matched (RULE), the linking of a rule into the application
 * (LINK_RULE, outcome success or failure), or a rules file it could not read (SYNTAX_ERROR).
 */
public enum EventType {
    RULE,
    LINK_RULE,
    SYNTAX_ERROR
}
