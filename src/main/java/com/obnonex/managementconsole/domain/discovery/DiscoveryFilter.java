/*
 * Discovery search filter; its criteria, such as instance ids, application ids and search text,
 * all come from AbstractDocumentFilter.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.obnonex.managementconsole.domain.AbstractDocumentFilter;

public class DiscoveryFilter extends AbstractDocumentFilter {

}
