package com.belnevik.expansion.files;

import com.belnevik.expansion.ExpansionHelper;

/**
 * ExpansionHelper's ExpansionFile under the name that store builds import.
 */
public class ExpansionFile extends ExpansionHelper.ExpansionFile {
}
