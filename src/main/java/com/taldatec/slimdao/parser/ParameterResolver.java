package com.taldatec.slimdao.parser;

import com.taldatec.slimdao.Parameter;

/**
 * Fallback lookup used by TagHandlerImpl when a name is absent from its parameter map.
 */
public interface ParameterResolver {
    /**
     * Resolves the supplied name and returns a parameter, if possible, or `null`
     * if no parameter with this name is known.
     * @param name
     *    the name of the parameter to resolve.
     * @return
     *    the parameter or `null` if the parameter name is not known.
     */
    Parameter resolve(String name);
}
