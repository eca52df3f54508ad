/*
 * Empty base class whose class-level mapping gives subclasses the "service" path prefix.
 */
package tech.evrivia.controller;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("service")
public class BaseRestController {

}
