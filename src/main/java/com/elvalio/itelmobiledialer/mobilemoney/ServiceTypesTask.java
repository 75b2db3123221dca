/*
 * Sends the same SERVICES request, with the same dialog handling, as CountryServicesTask under its
 * own name.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Reloads the services of the current country.
 */
final class ServiceTypesTask extends CountryServicesTask
{
  ServiceTypesTask(MoneyTransferInputFragment fragment)
  {
    super(fragment);
  }
}
