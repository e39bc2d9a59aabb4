/*
 * Transactional service that finds the rules file served to a node and writes policy rules content
 * into a policy's file. Loading goes from instance to application to policy to rules file.
 */
package com.obnonex.managementconsole.domain.file;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.policy.Policy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FileService {

    private static final Logger LOG = LoggerFactory.getLogger(FileService.class);

    @Autowired
    private InstanceRepository instanceRepository;

    /**
     * The instance lookup runs first, so an unknown nodeId is reported before an unknown file
     * name.
     */
    public File load(String fileName, Integer nodeId) {
        Instance instance = instanceRepository.findByIdWithApplicationAndPolicyAndRulesFile(nodeId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", nodeId)));
        // Only names matching a FileType are accepted, so any other name fails even for an
        // existing instance.
        if (FileType.forFileName(fileName).isEmpty() || instance == null) {
            throw new ResourceNotFoundException(String.format("File '%s' for instanceId '%d' doesn't exist.", fileName, nodeId));
        }
        if (instance.getApplication() != null && instance.getApplication().getPolicy() != null
                && instance.getApplication().getPolicy().getRulesFile() != null) {
            return instance.getApplication().getPolicy().getRulesFile();
        }
        // An instance with no application, an application with no policy, or a policy with no rules
        // file yet, gets the empty file.
        return File.EMPTY;
    }

    public void createOrUpdatePolicyRulesFile(Policy policy, String content) {
        File existingFile = policy.getRulesFile();
        // A policy without a rules file gets a new one of type POLICY_RULES. An existing file is
        // reused, so it keeps its id.
        if (existingFile == null) {
            existingFile = new File();
            existingFile.setFileType(FileType.POLICY_RULES);
        }
        // The content is encoded with the platform default charset, and setContent refreshes the
        // checksum.
        existingFile.setContent(content.getBytes());
        policy.setRulesFile(existingFile);
        LOG.debug("Rules file updated for policy '{}'", policy);
    }

}
