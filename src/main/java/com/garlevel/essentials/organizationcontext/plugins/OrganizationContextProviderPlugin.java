/*
 * Plugs the organization context factory into SolutionInterface. getConfigurables returns a
 * one-item list holding a new OrganizationContextFactory, so each call builds a fresh factory and
 * list. The version string is fixed at 3.2. Event handlers and abstracted functionalities come
 * back as null rather than empty lists, so callers must null-check them.
 */
package com.garlevel.essentials.organizationcontext.plugins;

import com.garlevel.essentials.organizationcontext.factory.OrganizationContextFactory;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionEventHandler;
import com.garlevel.mcap.core.external.solutionhooks.interfaces.SolutionInterface;

import java.util.ArrayList;
import java.util.List;

public class OrganizationContextProviderPlugin implements SolutionInterface {
    @Override
    public List<Configurable> getConfigurables() throws Exception {
        OrganizationContextFactory organizationContextFactory = new OrganizationContextFactory();
        List<Configurable> toReturn = new ArrayList<Configurable>();
        toReturn.add(organizationContextFactory);
        return toReturn;
    }

    @Override
    public List<SolutionEventHandler> getSolutionEventHandlers() throws Exception {
        return null;
    }

    @Override
    public String getSolutionVersion() throws Exception {
        return "3.2";
    }

    @Override
    public List<AbstractedFunctionality> getAbstractedFunctionalities() throws Exception {
        return null;
    }
}
