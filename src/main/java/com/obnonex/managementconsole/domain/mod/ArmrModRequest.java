package com.obnonex.managementconsole.domain.mod;

import com.obnonex.managementconsole.domain.BaseRequest;

import armrlang.api.core.ArmrVersion;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * Request body of the mod calls: the ARMR text to parse or upload, and the name, state, description
 * and version of a mod. The nested interfaces are the validation groups of each call.
 */
public class ArmrModRequest extends BaseRequest {

    @NotBlank(groups = { ParseModValidation.class, CreateModValidation.class })
    private String content;

    @NotBlank(groups = { CreateModValidation.class, UpdateModValidation.class })
    @Size(max = 128)
    private String modName;

    @NotNull(groups = CreateModValidation.class)
    private Boolean enabled;

    private String description;

    @NotNull(groups = UpdateModValidation.class)
    private ArmrVersion version;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModName() {
        return modName;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Optional<String> getDescription() {
        return Optional.ofNullable(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArmrVersion getVersion() {
        return version;
    }

    public void setVersion(ArmrVersion version) {
        this.version = version;
    }

    public interface ParseModValidation {
    }

    public interface CreateModValidation {
    }

    public interface UpdateModValidation {
    }
}
