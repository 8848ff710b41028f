package uk.co.welnovel.nre.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uk.co.welnovel.nre.custom.SplitterValues;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.TicketProvider;

/**
 * Helper class which contains logic to check for fallback provider selection
 * behaviour etc.
 */
public final class JourneyPlannerFaresHelper {

  /**
   * Label of the splitter row inserted before the first non-TOC provider.
   */
  private static final String THIRD_PARTY_TOC_MESSAGE = "3rd Party Retailer(s)";

  private JourneyPlannerFaresHelper() {

  }

  /**
   * This method returns the index of the selected ticket provider according to
   * the provider selected and the list supplied - note this list can be
   * different from the provider list
   * 
   * @param ticketProvider
   *          the providers selected - if null this indicated fallback provider
   *          behaviour is needed
   * @param providerList
   *          list of providers to be displayed to the user
   * @param splitterTicketProviderList
   *          this is 3rd party section list
   * @return index the index of selected provider in a list where the index is
   *         relative to this list (order matters e.g. [1a, 2b, 3c] and
   *         providerList [2b, 1a, 3c] are different)
   */
  public static int getSelectionIndex(TicketProvider ticketProvider, ArrayList<TicketProvider> providerList,
      List<SplitterValues> splitterTicketProviderList) {

    // The result indexes the displayed list, which holds every provider plus one row per splitter.
    int selectedItem = -1;

    // Process provider selection when no provider is selected in error
    if (ticketProvider == null) {
      // A random row is drawn across providers and splitter rows, so both lists must be non-null.
      // A draw that lands on a splitter is moved off it below.
      selectedItem = getRandomIndex(providerList.size() + splitterTicketProviderList.size());
    }
    // Process provider selection for the supplied provider
    else {
      // When found, the model index is shifted past every splitter at or before it. Example: with
      // a splitter at 2, provider 2 becomes row 3.
      int selectionIndex = providerList.indexOf(ticketProvider);

      // If is not found in the supplied list (split OR reordered if there is no
      // splitter involved)
      if (selectionIndex == -1) {
        // create a list and randomly pick a item from splitter and result count
        selectedItem = getRandomIndex(providerList.size() + splitterTicketProviderList.size());
      } else {

        // If found then reorder the selected item according to the supplied
        // list
        selectedItem = recalculateIndexAccordingSuppliedList(selectionIndex, splitterTicketProviderList, true);

      }

    }

    // Update the selected index according to the list

    selectedItem = recalculateIndexAccordingSuppliedList(selectedItem, splitterTicketProviderList, false);

    // The final pass moves an index sitting exactly on a splitter row to the row after it. Rows
    // already shifted past the splitter are left alone.
    return selectedItem;
  }

  /**
   * From the given supplier providers this method separates the TOC and
   * non-TOC's - there is a change here, the TOC and non-TOC's are rearranged
   * with TOC's first, not the actual order they arrived from the web service.
   * 
   * @param fareBasket
   *          the fare basket contained in the journey fare response
   * @return results the splitter entries for the reordered provider list
   */
  public static List<SplitterValues> reStructureTicketProviderList(FareBasket fareBasket) {
    // Providers are reordered with TOCs first. Order within each group is kept, and the fare
    // basket is changed in place.
    List<SplitterValues> splitterList = new ArrayList<SplitterValues>();

    ArrayList<TicketProvider> tocList = new ArrayList<TicketProvider>();
    List<TicketProvider> nonTocList = new ArrayList<TicketProvider>();

    // First separate the TOC's and non-TOC's from the list
    for (TicketProvider ticketProvider : fareBasket.getTicketProviders()) {

      if (ticketProvider.isToc()) {
        tocList.add(ticketProvider);
      } else {
        nonTocList.add(ticketProvider);
      }

    }

    // If there is some non-TOC providers we need a spliiter thus TOC's should
    // be first
    if (nonTocList.size() > 0) {
      // The splitter sits at the first non-TOC position: 3 TOCs and 2 others give a splitter at 3.
      // If every provider is non-TOC, it sits at 0.
      splitterList.add(new SplitterValues(tocList.size(), THIRD_PARTY_TOC_MESSAGE));

    }

    tocList.addAll(nonTocList);

    // Now set the correct list in the model
    fareBasket.setTicketProviders(tocList);

    return splitterList;
  }

  /**
   * Convert the given index according to a list, affects all elements that are
   * greater or equal to this value
   * 
   * @param renegadeValue
   *          the original value
   * @param splitterTicketProviderList
   *          the list to check against
   * @param modelsIndex
   *          this indicates whether the given index is supplied by the models
   *          (when true it actually means some elements does not need to
   *          include 3rd party exclusion and thus need different processing)
   * @return recalculateIndex the recalculated index
   */
  private static int recalculateIndexAccordingSuppliedList(int renegadeValue,
      List<SplitterValues> splitterTicketProviderList, boolean modelsIndex) {

    int rebasedValue = renegadeValue;

    // update the selected index according to the list
    for (SplitterValues values : splitterTicketProviderList) {

      // If the requested value is a model's index and it is greater than the
      // splitter index and thus needs to be increment by 1

      if (doesIndexNeedsIncrement(modelsIndex, rebasedValue, values)) {
        // Each check uses the already shifted value, so splitters must be in ascending index order
        // for the shifts to add up.
        rebasedValue++;
      }

    }

    return rebasedValue;

  }

  /**
   * Check if array index needs incrementation due to splitter or any other
   * indicator
   * 
   * @param modelsIndex
   *          indicates whether index needs incrementation by 1
   * @param renegadeValue
   *          the array value
   * @param values
   *          values to be checked for incrementation
   * @return increment the decision to increment or not
   */
  private static boolean doesIndexNeedsIncrement(boolean modelsIndex, int renegadeValue, SplitterValues values) {
    // Model indexes shift when at or past the splitter. Display indexes shift only when they land
    // on it.
    return (!modelsIndex && renegadeValue == values.getIndex())
        || (modelsIndex && renegadeValue >= values.getIndex());
  }

  /**
   * Utility method to get a random number from a supplied upper bound
   * 
   * @param max
   *          the maximum value excluded to choose a random from
   * @return randomIndex the randomly generated integer
   */
  private static int getRandomIndex(int max) {
    // A bound of 0 returns 0, because Random.nextInt rejects a bound that is not positive.
    int index = 0;
    // Ensure max is at least 1 to avoid illegel value exception
    if (max > 0) {
      index = new Random().nextInt(max);
    }
    return index;
  }
}
