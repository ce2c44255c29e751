/**
 * Exports the package from the OSGi bundle at package version 4.0.0.
 */
@Export
@Version("4.0.0")
package com.io7m.jaffirm.core;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
