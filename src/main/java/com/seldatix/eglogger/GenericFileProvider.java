/*
 * Inherits all of FileProvider's behavior unchanged and adds no members.
 */
package com.seldatix.eglogger;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
