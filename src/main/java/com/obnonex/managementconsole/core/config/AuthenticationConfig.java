package com.obnonex.managementconsole.core.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configuration.GlobalAuthenticationConfigurerAdapter;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class AuthenticationConfig {

    /**
     * Spring's delegating encoder: new hashes are bcrypt, stored {sha256} hashes can still be checked.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    /**
     * Checks a user name and password against the accounts (database sign-in, HTTP Basic), agent accounts through
     * the user cache, and publishes each outcome, which the login tracking records.
     */
    @Bean
    public AuthenticationManager authenticationManager(UserDetailsService userDetailsService,
            PasswordEncoder passwordEncoder, UserCache userCache, AuthenticationEventPublisher eventPublisher) {
        final DaoAuthenticationProvider provider = new DaoAuthenticationProvider(passwordEncoder);
        provider.setUserDetailsService(userDetailsService);
        provider.setUserCache(userCache);
        final ProviderManager manager = new ProviderManager(provider);
        manager.setAuthenticationEventPublisher(eventPublisher);
        return manager;
    }

    /**
     * Puts that manager behind the filter chains' HTTP Basic, so that an AuthenticationProvider bean (SAML's)
     * does not displace it.
     */
    @Bean
    public static GlobalAuthenticationConfigurerAdapter authenticationManagerForFilterChains(
            @Lazy AuthenticationManager authenticationManager) {
        return new GlobalAuthenticationConfigurerAdapter() {
            @Override
            public void configure(AuthenticationManagerBuilder auth) {
                auth.parentAuthenticationManager(authenticationManager);
            }
        };
    }
}
