// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderChomeiPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderChomeiPlayer extends RenderBijuuBase { }
