/*
 * Lets a fragment ask its host activity to rebuild MoreFragment.
 */
package com.evtero.techterms;

interface MoreFragmentResetter
{
	public void resetMoreFragment();
}
