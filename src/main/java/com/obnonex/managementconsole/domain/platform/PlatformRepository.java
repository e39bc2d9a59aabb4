package com.obnonex.managementconsole.domain.platform;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PlatformRepository extends JpaRepository<Platform, Integer> {

    Optional<Platform> findFirstByFqdnAndIpAddress(String fqdn, String ipAddress);
}
